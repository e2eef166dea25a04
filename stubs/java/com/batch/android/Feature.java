package com.batch.android;

/**
 * Stand-in for Batch's unlocked feature (the SDK is not served by any registry here): a
 * reference such as "UNLIMITED" and an optional value. Only tests make them.
 */
public class Feature {
	private String myReference;
	private String myValue;

	public Feature(String reference, String value) {
		myReference = reference;
		myValue = value;
	}

	public String getReference() {
		return myReference;
	}

	public String getValue() {
		return myValue;
	}
}
