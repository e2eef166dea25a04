/*
 * Passes ad load results from the ad library to the owning BannerController. Callbacks are ignored
 * once the controller is disposed; otherwise the work is queued onto the GL thread, because update
 * throws on any other thread. Both a successful load and a failure set myIsBannerReceived and
 * rerun update, and failures are logged with a readable name; the remaining callbacks are only
 * logged.
 */
package yo.app.view.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import rs.lib.D;

/**
 * Tracks the lifecycle of an ad and updates the ad view visibility accordingly.
 */
class MyAdListener extends AdListener {
	
	final BannerController controller;

	MyAdListener(BannerController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onAdLoaded() {
		if(!controller.myIsDisposed) {
			// Queued because update checks that it runs on the GL thread.
			controller.myApp.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					controller.myIsBannerReceived = true;
					controller.update();
					
				}
			});
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		if(!controller.myIsDisposed) {
			// Codes not listed below are logged without a name.
			String error = "";
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				error = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				error = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				error = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				error = "No fill";
				break;
			}
			D.p(String.format("onAdFailedToLoad(%s)", error));
			controller.myApp.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					// A failure is handled like a load: update is rerun with the received flag
					// set.
					controller.myIsBannerReceived = true;
					controller.update();
				}
			});
		}
	}

	@Override
	public void onAdOpened() {
		D.p("onAdOpened()");
	}

	@Override
	public void onAdClosed() {
		D.p("onAdClosed()");
	}

	@Override
	public void onAdLeftApplication() {
		D.p("onAdLeftApplication()");
	}

}
