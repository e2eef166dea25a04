package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' AdSize (the SDK is not served by any registry here).
 * A banner height in dp; SMART_BANNER is a full-width strip of 50 dp.
 */
public class AdSize {
	/**
	 * Always 50 dp here. The SDK's smart banner takes 32, 50 or 90 dp depending on screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private int myHeightDp;

	private AdSize(int heightDp) {
		myHeightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return Math.round(myHeightDp * context.getResources().getDisplayMetrics().density);
	}
}
