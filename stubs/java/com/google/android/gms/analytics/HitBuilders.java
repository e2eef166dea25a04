package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (the SDK is not served by any registry here).
 * Builds a hit as a plain map of fields for Tracker.send(): "hitType" and, for events,
 * "category" and "action".
 */
public class HitBuilders {

	public static class EventBuilder {
		private Map<String, String> myHit = new HashMap<String, String>();

		public EventBuilder() {
			// The SDK's keys for these fields are "&t", "&ec" and "&ea".
			myHit.put("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			myHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			myHit.put("action", action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(myHit);
		}
	}

	/**
	 * A screen view; the tracker adds its current screen name.
	 */
	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("hitType", "appview");
			return hit;
		}
	}
}
