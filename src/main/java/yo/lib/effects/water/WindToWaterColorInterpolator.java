package yo.lib.effects.water;

/**
 * Water tint for a wind speed: calm water mirrors the sky and stays light, rough water darkens.
 * Colors are RGB given at ascending wind speeds (m/s) and mixed channel by channel in between;
 * beyond the ends the end color is kept.
 */
public class WindToWaterColorInterpolator {
	private float[] mySpeeds;
	private int[] myColors;

	protected WindToWaterColorInterpolator(float[] speeds, int[] colors) {
		mySpeeds = speeds;
		myColors = colors;
	}

	/**
	 * For example between 0 -> 0xffffff and 10 -> 0xc8c8c8, 5 gives 0xe3e3e3 (rounded down).
	 */
	public int get(float windSpeed) {
		int n = mySpeeds.length;
		// Speeds must ascend; an empty table throws here.
		if (windSpeed <= mySpeeds[0]) return myColors[0];
		for (int i = 1; i < n; i++) {
			// Finds the first speed at or above the wind.
			if (windSpeed > mySpeeds[i]) continue;
			float t = (windSpeed - mySpeeds[i - 1]) / (mySpeeds[i] - mySpeeds[i - 1]);
			return mix(myColors[i - 1], myColors[i], t);
		}
		return myColors[n - 1];
	}

	private static int mix(int c0, int c1, float t) {
		int result = 0;
		// Only the three RGB bytes are mixed; any alpha byte is dropped.
		for (int shift = 16; shift >= 0; shift -= 8) {
			int a = (c0 >> shift) & 0xff;
			int b = (c1 >> shift) & 0xff;
			result |= ((int)(a + (b - a) * t) & 0xff) << shift;
		}
		return result;
	}
}
