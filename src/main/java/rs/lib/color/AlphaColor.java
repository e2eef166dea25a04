package rs.lib.color;

/**
 * A 24 bit RGB color with a separate 0..1 alpha.
 */
public class AlphaColor {
	/**
	 * Only the low 24 bits are read as the color.
	 */
	public int color;
	public float alpha;

	/**
	 * Black with alpha 0.
	 */
	public AlphaColor() {
	}

	public AlphaColor(int color, float alpha) {
		this.color = color;
		this.alpha = alpha;
	}
}
