package rs.lib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Key to item map that remembers the order in which keys were first put.
 */
public class IndexedArray {
	private ArrayList myKeys = new ArrayList();
	private HashMap myMap = new HashMap();

	/**
	 * Putting an existing key replaces its item and keeps its place.
	 */
	public void put(Object key, Object item) {
		// Checked before the put, so a replaced key is not listed a second time.
		if (!myMap.containsKey(key)) {
			myKeys.add(key);
		}
		myMap.put(key, item);
	}

	public Object getItem(Object key) {
		// Null both for a missing key and for a key stored with a null item.
		return myMap.get(key);
	}

	/**
	 * Keys in insertion order. The list is the live one, callers must not change it.
	 */
	public ArrayList getKeys() {
		return myKeys;
	}
}
