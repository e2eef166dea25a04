package rs.lib;

import rs.lib.color.ColorUtil;

/**
 * Piecewise linear function from x to a 24 bit RGB color, through colors given at ascending x;
 * channels are mixed separately. Outside the points the color of the nearest end point is kept.
 */
public class ColorInterpolator {
	private float[] myX;
	private int[] myColors;

	public ColorInterpolator(float[] x, int[] colors) {
		myX = x;
		myColors = colors;
	}

	/**
	 * For example with 0 -> 0x000000 and 10 -> 0xff0000, x=5 gives 0x7f0000.
	 */
	public int get(float x) {
		int n = myX.length;
		// Needs at least one point; myX and myColors are parallel arrays of equal length, kept as
		// given and not copied.
		if (x <= myX[0]) return myColors[0];
		for (int i = 1; i < n; i++) {
			if (x > myX[i]) continue;
			float x0 = myX[i - 1];
			// Points with the same x make a step; the later one wins.
			if (myX[i] == x0) return myColors[i];
			// Reached only with myX[i-1] < x <= myX[i], so the mix fraction is above 0 and at most
			// 1.
			return ColorUtil.tintColor(myColors[i - 1], myColors[i], (x - x0) / (myX[i] - x0));
		}
		return myColors[n - 1];
	}
}
