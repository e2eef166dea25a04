package yo.lib.stage.landscape;

import java.util.ArrayList;

/**
 * The landscapes offered to choose from, in order, and the default one for locations that have
 * no landscape of their own.
 */
public class FavoriteLandscapes {
	private ArrayList<String> myIds = new ArrayList<String>();
	private String myDefaultId;

	/**
	 * The default id is kept; call apply() after refilling.
	 */
	public synchronized void clear() {
		myIds.clear();
	}

	/**
	 * An id already present is not added twice.
	 */
	public synchronized void add(String id) {
		if (!myIds.contains(id)) myIds.add(id);
	}

	/**
	 * A copy.
	 */
	public synchronized ArrayList<String> getIds() {
		return new ArrayList<String>(myIds);
	}

	public synchronized String getDefaultId() {
		return myDefaultId;
	}

	public synchronized void setDefaultId(String id) {
		myDefaultId = id;
	}

	/**
	 * Call after changes: a default that is not among the favorites gives way to the first one.
	 */
	public synchronized void apply() {
		// With no favorites, the default stays as it is, even when it is null.
		if (!myIds.isEmpty() && !myIds.contains(myDefaultId)) myDefaultId = myIds.get(0);
	}
}
