/*
 * Angle conversions, a fractional part, and an eastern-azimuth test.
 */
package rs.lib.astro;

public class AstroUtil {
	
	public static boolean isSunRising(HorizontalPosition horizontalPos) {
		return horizontalPos.azimuth < 180f;
	}

    public static double toRadians (double deg) {
        return Math.PI * deg / 180;
    }

    public static double toDegrees (double rad) {
         return 180 * rad / Math.PI;
    }

    /**
     * Truncates toward zero, so Frac(-1.25) is -0.25, not 0.75.
     */
    public static double Frac(double X) {
        return X - (int)X;
    }

}
