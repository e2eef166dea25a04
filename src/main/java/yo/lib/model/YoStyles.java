package yo.lib.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Look of weather effects by their intensity.
 */
public class YoStyles {

	/**
	 * How a rain of one intensity is drawn: drop density factor and drop alpha.
	 */
	public static class RainStyle {
		public float density;
		public float alpha;

		public RainStyle(float density, float alpha) {
			this.density = density;
			this.alpha = alpha;
		}
	}

	/**
	 * Rain styles by precipitation intensity; an unknown intensity is drawn as a regular rain.
	 */
	public static final Map<String, RainStyle> RAIN = new HashMap<String, RainStyle>();

	static {
		// Density is relative to regular rain at 1, so light rain has 0.4 of its drops.
		RAIN.put("light", new RainStyle(0.4f, 0.6f));
		RAIN.put("regular", new RainStyle(1f, 0.8f));
		// Unknown intensity shares regular's values.
		RAIN.put("unknown", new RainStyle(1f, 0.8f));
		// Heavy rain has twice regular's drops, fully opaque.
		RAIN.put("heavy", new RainStyle(2f, 1f));
	}
}
