package rs.lib;

/**
 * A control point of FloatInterpolator: the value at x.
 */
public class InterpolatorPoint {
	/**
	 * Public fields, read directly by FloatInterpolator on each get().
	 */
	public float x;
	public float value;

	public InterpolatorPoint(float x, float value) {
		this.x = x;
		this.value = value;
	}
}
