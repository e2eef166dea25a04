package yo.lib.stage.model.light;

import rs.lib.ColorInterpolator;

/**
 * Color of the moonlight by moon elevation in degrees: faint at the horizon, a cold blue when
 * the moon is high. Brighter than the sunlight of the night, so the moon wins once it is up.
 */
public class MoonLightInterpolator extends ColorInterpolator {
	public MoonLightInterpolator() {
		// Four elevations pair with four colors in order; keep the lengths equal and the
		// elevations rising.
		super(new float[] {0, 10, 30, 60},
				new int[] {0x1a2035, 0x2c3450, 0x3c4866, 0x44506e});
	}
}
