package com.batch.android;

/**
 * Stand-in for Batch's code listener (the SDK is not served by any registry here): the answer
 * to Batch.Unlock.redeemCode().
 */
public interface BatchCodeListener {
	void onRedeemCodeSuccess(String code, Offer offer);

	void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo info);
}
