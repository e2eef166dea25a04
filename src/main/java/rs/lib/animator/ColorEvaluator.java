package rs.lib.animator;

import android.animation.TypeEvaluator;

/**
 * Blends two ARGB colors channel by channel, e.g. halfway from 0x000000 to 0xffffff is 0x7f7f7f.
 */
public class ColorEvaluator implements TypeEvaluator {

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		int start = ((Number)startValue).intValue();
		int end = ((Number)endValue).intValue();
		int result = 0;
		// Four 8-bit channels, alpha included. For example, 0x00 to 0xff at 0.5 gives 127, because
		// the cast truncates.
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (start >>> shift) & 0xff;
			int b = (end >>> shift) & 0xff;
			// The mask keeps each channel's result within its own byte.
			result |= ((int)(a + (b - a) * fraction) & 0xff) << shift;
		}
		return result;
	}
}
