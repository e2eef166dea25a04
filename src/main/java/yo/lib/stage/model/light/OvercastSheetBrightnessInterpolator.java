package yo.lib.stage.model.light;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;

/**
 * Brightness factor of the overcast sheet by sun elevation in degrees: 0.12 at night, full from
 * 10 up.
 */
public class OvercastSheetBrightnessInterpolator extends FloatInterpolator {
	public OvercastSheetBrightnessInterpolator() {
		// Points must rise in elevation; each value is the brightness factor at exactly that
		// elevation.
		super(new InterpolatorPoint[] {
				new InterpolatorPoint(-18, 0.12f),
				new InterpolatorPoint(-6, 0.3f),
				new InterpolatorPoint(0, 0.7f),
				new InterpolatorPoint(10, 1f)});
	}
}
