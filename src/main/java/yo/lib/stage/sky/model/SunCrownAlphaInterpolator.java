package yo.lib.stage.sky.model;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;

/**
 * Strength (used as the scale) of the sun crown by sun elevation in degrees: a low sun seen
 * through thick air has a small crown, a high one a full crown.
 */
public class SunCrownAlphaInterpolator extends FloatInterpolator {
	public static final SunCrownAlphaInterpolator instance = new SunCrownAlphaInterpolator();

	private SunCrownAlphaInterpolator() {
		// The crown grows from half strength at the horizon to full at 30 degrees; e.g. 5 degrees
		// lies between 0.5 and 0.8.
		super(new InterpolatorPoint[] {
				new InterpolatorPoint(0, 0.5f),
				new InterpolatorPoint(10, 0.8f),
				new InterpolatorPoint(30, 1f)});
	}
}
