package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView (the SDK is not served by any registry here).
 * Shows a plain grey bar with the word "Ad" instead of an ad; loadAd() always succeeds and
 * tells the listener onAdLoaded() later on the main thread.
 */
public class AdView extends FrameLayout {
	private AdListener myListener;
	private TextView myPlaceholder;

	public AdView(Context context) {
		super(context);
		myPlaceholder = new TextView(context);
		myPlaceholder.setText("Ad");
		myPlaceholder.setTextColor(Color.WHITE);
		myPlaceholder.setBackgroundColor(Color.DKGRAY);
		myPlaceholder.setGravity(Gravity.CENTER);
		addView(myPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdUnitId(String id) {
	}

	/**
	 * The placeholder takes the height of the size.
	 */
	public void setAdSize(AdSize size) {
		myPlaceholder.getLayoutParams().height = size.getHeightInPixels(getContext());
		myPlaceholder.requestLayout();
	}

	public void setAdListener(AdListener listener) {
		myListener = listener;
	}

	/**
	 * Always succeeds here, while the SDK may call onAdFailedToLoad() instead.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (myListener != null) {
					myListener.onAdLoaded();
				}
			}
		});
	}
}
