package com.batch.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for Batch's entry class (the SDK is not served by any registry here).
 * Only its unlock part is used. With no billing service behind it, nothing is ever paid: a code
 * is refused and a restore finds no features, unless a test has set an offer with
 * Unlock.setOfferForTest(). Answers come later on the main thread.
 */
public class Batch {

	private Batch() {
	}

	public static class Unlock {
		private static Offer ourTestOffer;

		private Unlock() {
		}

		/**
		 * For tests only: every code then redeems to this offer and a restore finds its features;
		 * null returns to refusing.
		 */
		public static void setOfferForTest(Offer offer) {
			ourTestOffer = offer;
		}

		public static void redeemCode(final String code, final BatchCodeListener listener) {
			final Offer offer = ourTestOffer;
			post(new Runnable() {

				@Override
				public void run() {
					if (offer != null) {
						listener.onRedeemCodeSuccess(code, offer);
					}
					else {
						listener.onRedeemCodeFailed(code, FailReason.INVALID_CODE, new CodeErrorInfo());
					}
				}
			});
		}

		public static void restore(final BatchRestoreListener listener) {
			final Offer offer = ourTestOffer;
			post(new Runnable() {

				@Override
				public void run() {
					listener.onRestoreSucceed(offer != null ? offer.getFeatures() : new ArrayList<Feature>());
				}
			});
		}

		private static void post(Runnable runnable) {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
