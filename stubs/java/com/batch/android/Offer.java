package com.batch.android;

import java.util.List;

/**
 * Stand-in for Batch's offer (the SDK is not served by any registry here): the features a
 * redeemed code unlocks. Only tests make them.
 */
public class Offer {
	private List<Feature> myFeatures;

	public Offer(List<Feature> features) {
		myFeatures = features;
	}

	public List<Feature> getFeatures() {
		return myFeatures;
	}
}
