/*
 * Turns a sun elevation into volume factors for daytime and for a band around the horizon,
 * returning NaN when the elevation is unknown or outside the band.
 */
package yo.lib.sound;

import rs.lib.util.MathUtil;

public class SoundControllerUtil {
    public static float findDayVolumeFactor(float sunElevation) {
        float volumeFactor;
        if (Float.isNaN(sunElevation) || sunElevation < 0) {
            volumeFactor = Float.NaN;
        } else {
            volumeFactor = MathUtil.linearReflection(sunElevation, 0, 10, 0, 1);
        }
        return volumeFactor;
    }

    public static float findDawnVolumeFactor(float sunElevation) {
        float volumeFactor = Float.NaN;
        // Only elevations up to 10 count: above 0 it passes 10..0 with 0..1 to
        // MathUtil.linearReflection, otherwise 0..-10 with 1..0.
        if (!Float.isNaN(sunElevation) && sunElevation <= 10) {
            if (sunElevation > 0) {
                volumeFactor = MathUtil.linearReflection(sunElevation, 10, 0, 0, 1);
            } else {
                volumeFactor = MathUtil.linearReflection(sunElevation, 0, -10, 1, 0);
            }
        }
        return volumeFactor;
    }
}
