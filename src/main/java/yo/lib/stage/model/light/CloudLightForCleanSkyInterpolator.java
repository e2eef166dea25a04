package yo.lib.stage.model.light;

import rs.lib.ColorInterpolator;

/**
 * Light color of the clouds in a sky that is not overcast, by sun elevation in degrees: clouds
 * are grey blue at night, pink and orange at sunset, white in the day.
 */
public class CloudLightForCleanSkyInterpolator extends ColorInterpolator {
	public CloudLightForCleanSkyInterpolator() {
		// Six elevations pair with six colors in order; both arrays must stay the same length with
		// rising elevations.
		super(new float[] {-18, -6, -2, 0, 5, 15},
				new int[] {0x2a2e40, 0x50506a, 0xb08080, 0xf0a080, 0xffd8b8, 0xffffff});
	}
}
