package yo.lib.stage.sky.model;

import rs.lib.ColorInterpolator;

/**
 * Color of mist by sun elevation in degrees: dark grey at night, a dull pink at sunset, light
 * grey in the day.
 */
public class SunLevelToMistColor extends ColorInterpolator {
	public static final SunLevelToMistColor instance = new SunLevelToMistColor();

	private SunLevelToMistColor() {
		// Five elevations pair with five colors by index; both arrays must stay the same length.
		super(new float[] {-18, -6, 0, 6, 20},
				new int[] {0x202430, 0x4a4c5c, 0xb09890, 0xd8d8d8, 0xe6eaee});
	}
}
