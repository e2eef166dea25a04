package yo.lib.stage.sky.model;

import rs.lib.ColorInterpolator;

/**
 * Color of the clean air (the sky near the horizon) by sun elevation in degrees: dark blue at
 * night, orange at sunset, pale blue in the day.
 */
public class SunLevelToAirColorInterpolator extends ColorInterpolator {
	public SunLevelToAirColorInterpolator() {
		// Each elevation pairs with the color at the same index; both arrays hold six entries.
		super(new float[] {-18, -10, -4, 0, 4, 12},
				new int[] {0x12172a, 0x1c2438, 0x4a4a6a, 0xe09070, 0xf0c8a0, 0xc8dcf0});
	}
}
