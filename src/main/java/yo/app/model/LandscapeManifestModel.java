package yo.app.model;

import rs.lib.util.RandomUtil;

import yo.host.Host;

/**
 * The landscapes the app can show (the favorites, as the options have built them) and one of them
 * picked at random.
 */
public class LandscapeManifestModel {
	/**
	 * Empty until buildItemSet.
	 */
	private String[] myItemIds = new String[0];
	private String myRandomId;

	public void buildItemSet() {
		// Rebuilt from the current favorites on each call, so earlier items are dropped.
		myItemIds = Host.geti().getModel().getFavoriteLandscapes().getIds().toArray(new String[0]);
	}

	/**
	 * Needs a built item set that is not empty.
	 */
	public void pickRandom() {
		myRandomId = RandomUtil.arrayValue(myItemIds);
	}
}
