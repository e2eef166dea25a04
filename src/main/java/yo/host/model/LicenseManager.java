package yo.host.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;

import yo.lib.landscape.NativeLandscapes;

/**
 * What the licence allows. The free edition shows FREE_DAYS_COUNT forecast days and runs the native
 * landscapes other than FREE_LANDSCAPE_IDS as demos. Only a granted purchase of the unlimited
 * version (setUnlimitedPurchased) lifts these limits; it is kept in the app's preferences across
 * starts. Needs the RsSystemContext.
 */
public class LicenseManager {
	private static final String PREFS_NAME = "license";
	private static final String KEY_UNLIMITED_PURCHASED = "unlimitedPurchased";

	/**
	 * Forecast days of the free edition, today included.
	 */
	private static final int FREE_DAYS_COUNT = 3;

	private static final String[] FREE_LANDSCAPE_IDS = new String[] {
			NativeLandscapes.ID_LANDSCAPE_VILLAGE,
			NativeLandscapes.ID_LANDSCAPE_SKY
	};

	public Signal onChange = new Signal();

	private SharedPreferences myPrefs;

	public LicenseManager() {
		myPrefs = RsSystemContext.geti().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isFree() {
		// The unlimited edition is never free, whatever the preferences hold.
		return HostModel.EDITION == HostModel.Edition.FREE && !isUnlimitedPurchased();
	}

	/**
	 * The unlimited version is the only purchase; it removes the ads too.
	 */
	public boolean isNoAdsPurchased() {
		return isUnlimitedPurchased();
	}

	/**
	 * -1 when the forecast is not limited.
	 */
	public int getLimitedDaysCount() {
		// For example, a free user gets 3: today and two more days.
		return isFree() ? FREE_DAYS_COUNT : -1;
	}

	public boolean isLandscapeLimited(String id) {
		// Landscapes outside NativeLandscapes.IDS are never limited.
		return isFree() && Arrays.asList(NativeLandscapes.IDS).contains(id)
				&& !Arrays.asList(FREE_LANDSCAPE_IDS).contains(id);
	}

	/**
	 * Written at once, so a granted purchase is not lost if the process dies; onChange is
	 * dispatched only on a change.
	 */
	public void setUnlimitedPurchased(boolean value) {
		// Returns early, so setting the same value writes nothing and dispatches nothing.
		if (isUnlimitedPurchased() == value) return;
		// commit writes synchronously, unlike apply.
		myPrefs.edit().putBoolean(KEY_UNLIMITED_PURCHASED, value).commit();
		onChange.dispatch();
	}

	private boolean isUnlimitedPurchased() {
		// No purchase until one is stored.
		return myPrefs.getBoolean(KEY_UNLIMITED_PURCHASED, false);
	}
}
