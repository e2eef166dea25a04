package rs.lib.display;

/**
 * Drop shadow of a text: a copy of its glyphs in the given colour and alpha, shifted by x and y.
 */
public class RsShadow {
	public int color;
	public float alpha;
	/**
	 * Both offsets default to 1, so a new shadow sits one unit along each axis from the glyphs.
	 */
	public float x = 1;
	public float y = 1;

	public RsShadow(int color, float alpha) {
		this.color = color;
		this.alpha = alpha;
	}
}
