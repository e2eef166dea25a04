/*
 * Static float and double helpers for truncation, fractional part, rounded formatting and a
 * clamped linear ramp.
 */
package rs.lib.util;

public class MathUtil {
	/**
	 * 45 degrees in radians.
	 */
	public static final float niceRadDeg = (float)(Math.PI / 4);

	/**
	 * Truncates toward zero: -2.7 gives -2.0 and 2.7 gives 2.0.
	 */
	public static double integer(double val) {
    	if (val < 0.0) {
    		return Math.ceil(val);
    	}
    	return Math.floor(val);
    }
    
    /**
     * Keeps the sign of the input: -1.25 gives -0.25.
     */
    public static float frac(float val) {
        return val - (int)val;
    }

    public static String format(float val) {
        return MathUtil.format(val, 0);
    }

    /**
     * 3.14159 with precision 2 scales to 314.159, rounds to 314 and divides back to 3.14.
     */
    public static String format(float val, int precision) {
    	if (precision == 0) {
    		return "" + Math.round(val);
    	} else {
    		float order = (float)Math.pow(10.0, (double)precision);
    		return "" + Math.round(val * order) / order;
    	}
    }
    
    /**
     * Gives baseValue on the side of leftX away from rightX, valueRange beyond rightX, and a
     * straight line between. For example, with left 0, right 10, base 0 and range 1, x=5 gives 0.5
     * and x=12 gives 1.
     */
    public static float linearReflection(float nextX, float leftX, float rightX, float baseValue, float valueRange) {
        boolean shape = leftX < rightX;
        float Y = baseValue;
        float shArg = rightX - leftX;

        if (nextX < leftX != shape) {
            if (nextX > rightX == (leftX < rightX)) {
                Y = valueRange;
            } else {
                // interpolate linearly between baseValue and valueRange
                Y = Y + (valueRange - baseValue) * (nextX - leftX) / shArg;
            }
        }
        return Y;
    }
}
