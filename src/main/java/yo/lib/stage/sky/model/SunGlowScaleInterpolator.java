package yo.lib.stage.sky.model;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;

/**
 * Scale of the sun glow by the sun's screen elevation in degrees: wide at the horizon, narrower
 * as the sun climbs.
 */
public class SunGlowScaleInterpolator extends FloatInterpolator {
	public static final SunGlowScaleInterpolator instance = new SunGlowScaleInterpolator();

	private SunGlowScaleInterpolator() {
		// The last point is at 60 because the sun's screen elevation is capped at
		// MAX_VIEW_ELEVATION.
		super(new InterpolatorPoint[] {
				new InterpolatorPoint(0, 1.4f),
				new InterpolatorPoint(10, 1),
				new InterpolatorPoint(30, 0.7f),
				new InterpolatorPoint(60, 0.6f)});
	}
}
