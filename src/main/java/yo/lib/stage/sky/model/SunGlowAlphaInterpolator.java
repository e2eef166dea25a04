package yo.lib.stage.sky.model;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;

/**
 * Alpha of the sun glow by the sun's screen elevation in degrees: none below the horizon,
 * strongest at sunrise and sunset, fainter as the sun climbs.
 */
public class SunGlowAlphaInterpolator extends FloatInterpolator {
	public static final SunGlowAlphaInterpolator instance = new SunGlowAlphaInterpolator();

	private SunGlowAlphaInterpolator() {
		// Peaks at 0 degrees and is gone 5 degrees below; at 60, the highest screen elevation
		// drawn, a quarter is left.
		super(new InterpolatorPoint[] {
				new InterpolatorPoint(-5, 0),
				new InterpolatorPoint(0, 1),
				new InterpolatorPoint(10, 0.8f),
				new InterpolatorPoint(30, 0.4f),
				new InterpolatorPoint(60, 0.25f)});
	}
}
