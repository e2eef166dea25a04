package yo.lib.stage.landscape;

import java.util.HashMap;

/**
 * Process-wide map from landscape id to LandscapeInfo. Use geti().
 */
public class LandscapeInfoCollection {
	private static LandscapeInfoCollection ourInstance;

	/**
	 * Created on the first call; synchronized, so every thread gets the same instance.
	 */
	public static synchronized LandscapeInfoCollection geti() {
		if (ourInstance == null) {
			ourInstance = new LandscapeInfoCollection();
		}
		return ourInstance;
	}

	private HashMap<String, LandscapeInfo> myMap = new HashMap<String, LandscapeInfo>();

	/**
	 * Replaces an info with the same id.
	 */
	public synchronized void put(LandscapeInfo info) {
		// The key is the id at the time of the call; an id changed later leaves the info under its
		// old key.
		myMap.put(info.getId(), info);
	}

	/**
	 * Null for an unknown id.
	 */
	public synchronized LandscapeInfo get(String id) {
		return myMap.get(id);
	}
}
