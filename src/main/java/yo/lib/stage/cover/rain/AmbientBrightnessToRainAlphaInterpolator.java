package yo.lib.stage.cover.rain;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;

/**
 * Alpha factor of the rain by the human luminance (0 to 1) of the ambient light: drops are
 * hardly seen in the dark and fully seen in daylight.
 */
public class AmbientBrightnessToRainAlphaInterpolator extends FloatInterpolator {
	/**
	 * The only instance; the constructor is private.
	 */
	public static final AmbientBrightnessToRainAlphaInterpolator instance = new AmbientBrightnessToRainAlphaInterpolator();

	private AmbientBrightnessToRainAlphaInterpolator() {
		// Luminance points in ascending order, each with its alpha factor; even full darkness
		// keeps a quarter of the alpha.
		super(new InterpolatorPoint[] {
				new InterpolatorPoint(0, 0.25f),
				new InterpolatorPoint(0.3f, 0.5f),
				new InterpolatorPoint(0.7f, 1)});
	}
}
