package yo.lib.stage.model.light;

import rs.lib.ColorInterpolator;

/**
 * Color of the light the sun gives to the landscape, by sun elevation in degrees: night blue
 * below -12, a warm dusk around the horizon, white from 30 up.
 */
public class SunlightColorInterpolator extends ColorInterpolator {
	public SunlightColorInterpolator() {
		// Seven elevations pair with seven colors in order; keep the lengths equal and the
		// elevations rising.
		super(new float[] {-12, -6, -2, 0, 5, 15, 30},
				new int[] {0x141a2e, 0x383c5a, 0x8a6a6a, 0xd08060, 0xf0c090, 0xfff0dc, 0xffffff});
	}
}
