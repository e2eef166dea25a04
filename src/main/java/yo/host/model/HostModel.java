/*
 * Holds the host's shared model objects (locations, favorite landscapes, widget infos, sky image
 * picker, license manager) plus build-wide static settings. Static helpers pick store page URLs
 * and ids from EDITION and Version.STORE. Instance methods combine the location manager, the
 * widget list and the location info collection to tell which locations are in use and which
 * landscape a location shows.
 */
package yo.host.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import rs.lib.D;
import rs.lib.util.RsUtil;

import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.landscape.FavoriteLandscapes;
import yo.lib.ui.weather.SkyImageIdPicker;
import yo.widget.WidgetInfo;
import yo.widget.WidgetInfos;

public class HostModel {
	public enum Edition {
		FREE, UNLIMITED
	}

	public boolean homeLocationConfirmed = false;

	private LocationManager myLocationManager;
	private FavoriteLandscapes myFavoriteLandscapes;
	private WidgetInfos myWidgetInfos;
	private SkyImageIdPicker mySkyImageIdPicker = new SkyImageIdPicker();
	private LicenseManager myLicenseManager = new LicenseManager();

	public static final String SOUND_PATH = "sound";

	public static final String OPTIONS_FILE_NAME = "options.json";
	public static final String WEATHER_CACHE_FILE_NAME = "weatherCache.json";

	public static final String PLAY_STORE_FREE_URL = "https://play.google.com/store/apps/details?id=yo.app.free";

	public static final String PLAY_STORE_FREE_URL_SHORT = "goo.gl/K0GVZY";

	public static final String PLAY_STORE_UNLIMITED_URL = "https://play.google.com/store/apps/details?id=yo.app";

	public static final String SAMSUNG_FREE_URL = "samsungapps://ProductDetail/yo.app.free";

	public static final String SAMSUNG_UNLIMITED_URL = "samsungapps://ProductDetail/yo.app";

	public static final String BATCH_UNLIMITED_FEATURE_ID = "UNLIMITED";

	public static final String BATCH_API_KEY_LIVE = "BATCH_API_KEY_LIVE_PLACEHOLDER";

	public static final String BATCH_API_KEY_DEV = "BATCH_API_KEY_DEV_PLACEHOLDER";

	public static final String GA_FREE_ID = "GA_FREE_TRACKING_ID_PLACEHOLDER";

	public static final String GA_UNLIMITED_ID = "GA_UNLIMITED_TRACKING_ID_PLACEHOLDER";

	public static String SERVER_CLIENT_ID = "android";

	public static String SERVER_NAME1 = "android1";

	public static String SERVER_NAME2 = "android2";

	public static String SERVER_NAME3 = "android3";

	public static String SERVER_NAME4 = "android4";

	public static String LOCATION_SERVER_NAME1 = "location1";

	public static String LOCATION_SERVER_NAME2 = "location2";

	public static boolean ALLOW_CLIP = true;

	public static boolean RELEASE_BUILD = false;
	
	/**
	 * Drives the edition-dependent choices in the getters below.
	 */
	public static HostModel.Edition EDITION = HostModel.Edition.UNLIMITED;

	public static String SUPPORTED_LANGUAGES[] = new String[] { "en", "es", "bg", "bs", "ca", "et", "eu", "nl", "de",
			"sk", "cs", "fr", "pl", "hu", "sv", "it", "no", "tr", "hr", "sr", "mk", "sl", "ru", "uk", "ro", "pt", "fi",
			"sq", "lv", "ja", "chs" };

	public static final long CURRENT_WEATHER_PRELOAD_TIMEOUT = 2000L;

	public static final long FORECAST_WEATHER_PRELOAD_TIMEOUT = 1000L;
	
	public static String HOCKEY_APP_ID = "HOCKEY_APP_ID_PLACEHOLDER";

	public static String HOCKEY_FREE_APP_ID = "HOCKEY_FREE_APP_ID_PLACEHOLDER";
	
	public static final String ADMOB_BANNER_PUBLISHER_ID = "ADMOB_BANNER_UNIT_ID_PLACEHOLDER";
	
	public static final String ADMOB_INTERSTITIAL_PUBLISHER_ID = "ADMOB_INTERSTITIAL_UNIT_ID_PLACEHOLDER";

	public HostModel(Context context) {
		myLocationManager = new LocationManager(context);
		myFavoriteLandscapes = new FavoriteLandscapes();
		myWidgetInfos = new WidgetInfos();
	}

	/**
	 * Gathers the manager's location ids, the widgets' location ids and the last geo location id.
	 */
	public ArrayList collectUsedLocationIds() {
		HashSet<String> list = new HashSet<String>();
		// A set merges duplicates across these sources, so the order of the returned list is
		// unspecified.
		list.addAll(myLocationManager.getIds());
		ArrayList<WidgetInfo> infos = myWidgetInfos.getList();
		for (WidgetInfo info : infos) {
			// Widgets pointing at the home alias add nothing; only other ids are collected.
			if (RsUtil.equal(info.locationId, Location.ID_HOME)) continue;
			list.add(info.locationId);
		}
		String geoId = myLocationManager.getLastGeoLocationId();
		if (geoId != null && !list.contains(geoId)) {
			list.add(geoId);
		}
		return new ArrayList<String>(list);
	}

	public String getResolvedLandscapeStringForLocationId(String id) {
		String result = getLandscapeStringForLocationId(id);
		// Falls back to the favorites' default when the location has no info or its info has no
		// landscape.
		if (result == null) result = myFavoriteLandscapes.getDefaultId();
		return result;
	}

	private String getLandscapeStringForLocationId(String locationId) {
		// Resolves the id through the location manager first, so the lookup uses the id that the
		// manager maps it to.
		String id = myLocationManager.resolveId(locationId);
		LocationInfo info = LocationInfoCollection.geti().get(id);
		return info == null ? null : info.getLandscape();
	}

	/**
	 * @param id landscape id starting with "picture."
	 */
	public static void deletePictureLandscape(String id) {
		// Strips the 8-character prefix, e.g. "picture.abc.jpg" becomes "abc.jpg"; an id shorter
		// than the prefix throws StringIndexOutOfBoundsException.
		String path = id.substring("picture.".length());
		File file = new File(Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath
				+ "/" + path);
		// A missing file is logged as severe and otherwise ignored.
		if (file.exists()) {
			file.delete();
			D.p("picture deleted, path: \"" + path + "\"");
		} else {
			D.severe("Picture file doesn't exist, path: \"" + path + "\", delete skipped");
		}
	}

	public LicenseManager getLicenseManager() {
		return myLicenseManager;
	}

	public static String getProductRatePageUrl() {
		// A two-by-two choice: Version.STORE picks the store, then EDITION picks the page within
		// it.
		if (RsUtil.equal(Version.STORE, Version.SAMSUNG_APPS)) {
			if (EDITION == HostModel.Edition.UNLIMITED) {
				return SAMSUNG_UNLIMITED_URL;
			} else {
				return SAMSUNG_FREE_URL;
			}
		} else {
			if (EDITION == HostModel.Edition.UNLIMITED) {
				return PLAY_STORE_UNLIMITED_URL;
			} else {
				return PLAY_STORE_FREE_URL;
			}
		}
	}

	/**
	 * Ignores EDITION and always points at the unlimited edition's page for the configured store.
	 */
	public static String getUnlimitedStorePageUrl() {
		if (RsUtil.equal(Version.STORE, Version.SAMSUNG_APPS)) {
			return SAMSUNG_UNLIMITED_URL;
		} else {
			return PLAY_STORE_UNLIMITED_URL;
		}
	}

	public static String getHockeyAppId() {
		// Any edition other than FREE gets HOCKEY_APP_ID.
		if (EDITION == HostModel.Edition.FREE) {
			return HOCKEY_FREE_APP_ID;
		} else {
			return HOCKEY_APP_ID;
		}
	}

	public String getLocationSearchSuggestionContentProviderName() {
		// Gives "yo.free.LocationSuggestionProvider" for FREE and "yo.LocationSuggestionProvider"
		// otherwise.
		String name = "yo.";
		if (EDITION == HostModel.Edition.FREE) {
			name += "free.";
		}
		return name + "LocationSuggestionProvider";
	}
	
	public LocationManager getLocationManager() {
		return myLocationManager;
	}
	
	public FavoriteLandscapes getFavoriteLandscapes() {
		return myFavoriteLandscapes;
	}
	
	public WidgetInfos getWidgetInfos() {
		return myWidgetInfos;
	}
	
	public SkyImageIdPicker getSkyImageIdPicker() {
		return mySkyImageIdPicker;
	}
}
