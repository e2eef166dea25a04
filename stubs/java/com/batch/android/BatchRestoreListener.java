package com.batch.android;

import java.util.List;

/**
 * Stand-in for Batch's restore listener (the SDK is not served by any registry here): the answer
 * to Batch.Unlock.restore().
 */
public interface BatchRestoreListener {
	void onRestoreSucceed(List<Feature> features);

	void onRestoreFailed(FailReason reason);
}
