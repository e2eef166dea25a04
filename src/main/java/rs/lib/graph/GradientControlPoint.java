package rs.lib.graph;

/**
 * One stop of a vertical color gradient. The ratio places it on a 0..255 scale from top to
 * bottom, as in Flash gradients: 0 is the top edge and 255 the bottom.
 */
public class GradientControlPoint {
	public int color;
	/**
	 * Fully opaque unless set.
	 */
	public float alpha = 1;
	public float ratio;
}
