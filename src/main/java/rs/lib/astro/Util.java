/*
 * Converts between degrees and radians as floats, and Frac returns x minus its ceiling, so
 * Frac(2.3) is about -0.7.
 */
package rs.lib.astro;

public class Util {
	public static float toRadians(float degree) {
		return (float) (degree * Math.PI / 180);
	}

	public static float toDegrees(double dec) {
		return (float) (dec * 180 / Math.PI);
	}

	public static float Frac(double x) {
		float eps = (float) (x - Math.ceil(x));
		return eps;
	}
}
