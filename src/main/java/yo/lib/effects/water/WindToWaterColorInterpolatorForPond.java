package yo.lib.effects.water;

/**
 * Pond water: still and bright in calm, a cool grey under strong wind.
 */
public class WindToWaterColorInterpolatorForPond extends WindToWaterColorInterpolator {
	public WindToWaterColorInterpolatorForPond() {
		// Above 20 m/s the last color holds; below 0, the first.
		super(new float[] {0, 4, 10, 20}, new int[] {0xffffff, 0xe6eef0, 0xc8d4d8, 0xb0bcc0});
	}
}
