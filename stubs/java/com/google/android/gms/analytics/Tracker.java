package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (the SDK is not served by any registry here).
 * Sends nothing over the network: every hit is kept, with the tracking id and the current
 * screen name added, and getHits() lets tests read them.
 */
public class Tracker {
	private String myTrackingId;
	private String myScreenName;
	private List<Map<String, String>> myHits = new ArrayList<Map<String, String>>();

	public Tracker(String trackingId) {
		myTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		myScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		// The SDK sends the tracking id as "&tid", not as a "trackingId" field.
		hit.put("trackingId", myTrackingId);
		if (myScreenName != null) {
			hit.put("screenName", myScreenName);
		}
		synchronized (myHits) {
			myHits.add(hit);
		}
	}

	/**
	 * Hits sent so far, oldest first.
	 */
	public List<Map<String, String>> getHits() {
		synchronized (myHits) {
			return Collections.unmodifiableList(new ArrayList<Map<String, String>>(myHits));
		}
	}
}
