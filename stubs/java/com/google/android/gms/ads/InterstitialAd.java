package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served by any registry here).
 * loadAd() always succeeds (onAdLoaded() later on the main thread); show() then opens a
 * full-screen placeholder with the word "Ad" (onAdOpened()), and a tap or Back closes it
 * (onAdClosed()). The placeholder can be shown again without a new load.
 */
public class InterstitialAd {
	private Context myContext;
	private AdListener myListener;
	private boolean myIsLoaded = false;

	public InterstitialAd(Context context) {
		myContext = context;
	}

	public void setAdUnitId(String id) {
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
				myIsLoaded = true;
				if (myListener != null) {
					myListener.onAdLoaded();
				}
			}
		});
	}

	/**
	 * Does nothing until loaded. Called on the main thread.
	 */
	public void show() {
		if (!myIsLoaded) {
			return;
		}
		final Dialog dialog = new Dialog(myContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(myContext);
		text.setText("Ad");
		text.setTextSize(48);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.DKGRAY);
		text.setGravity(Gravity.CENTER);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				if (myListener != null) {
					myListener.onAdClosed();
				}
			}
		});
		dialog.show();
		if (myListener != null) {
			myListener.onAdOpened();
		}
	}
}
