package yo.lib.effects.water;

/**
 * River water: it is never quite still, so it darkens later than a pond, towards a greenish grey.
 */
public class WindToWaterColorInterpolatorForRiver extends WindToWaterColorInterpolator {
	public WindToWaterColorInterpolatorForRiver() {
		// Above 20 m/s the last color holds; below 0, the first.
		super(new float[] {0, 5, 12, 20}, new int[] {0xffffff, 0xe8eee8, 0xccd4cc, 0xb8c0b8});
	}
}
