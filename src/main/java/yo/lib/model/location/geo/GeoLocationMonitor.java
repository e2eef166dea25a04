package yo.lib.model.location.geo;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.TaskEvent;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;

/**
 * Follows the device location while monitoring is requested, and resolves each fix to a place
 * through the location server (fixes arrive on the main thread). onLastGeoLocationChange is
 * dispatched when a place is found; getLastOne() returns it.
 */
public class GeoLocationMonitor {
	/** Fixes are asked at most this often, and only after this much movement */
	private static final long MIN_TIME_MS = 15 * 60 * 1000;
	/**
	 * Together with MIN_TIME_MS this means at most one fix per 15 minutes, and only after 1 km of
	 * movement.
	 */
	private static final float MIN_DISTANCE_M = 1000;

	public Signal onLastGeoLocationChange = new Signal();

	private Context myContext;
	private int myRequestCount = 0;
	private LocationInfo myLastOne;
	private ServerLocationInfoLoadTask myLoadTask;

	private LocationListener myListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			resolve(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private EventListener onLoadFinish = new EventListener() {
		public void onEvent(Event e) {
			ServerLocationInfoLoadTask task = (ServerLocationInfoLoadTask) ((TaskEvent) e).getTask();
			// Cleared first, so a finished task is never cancelled or unhooked later.
			myLoadTask = null;
			// On failure the previous place stays and no change is dispatched.
			if (!task.isSuccess() || task.getInfo() == null) {
				D.severe("GeoLocationMonitor, location not resolved, error=" + task.getError());
				return;
			}
			myLastOne = task.getInfo();
			// Marks the place as found from the device, not chosen by hand.
			myLastOne.setIsAutoDetected(true);
			onLastGeoLocationChange.dispatch();
		}
	};

	/**
	 * locationManager is not kept.
	 */
	public GeoLocationMonitor(LocationManager locationManager, Context context) {
		myContext = context;
	}

	/**
	 * Requests are counted; the device location is followed from the first request until the last
	 * release. The last known fix is resolved at once.
	 */
	public void requestMonitoring() {
		myRequestCount++;
		// Only the first request registers. Later ones only count.
		if (myRequestCount != 1) return;
		android.location.LocationManager lm = getSystemManager();
		String provider = findProvider(lm);
		// The count stays raised, so the matching release still balances. There is no retry until
		// the count returns to 0.
		if (provider == null) {
			D.severe("GeoLocationMonitor, no location provider enabled");
			return;
		}
		try {
			// Delivered on the main looper, so resolve() and onLoadFinish run on the main thread.
			lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, myListener, Looper.getMainLooper());
			Location last = findLastKnownLocation(lm);
			// Resolves the last known fix at once instead of waiting up to 15 minutes for a new
			// one.
			if (last != null) resolve(last);
		} catch (SecurityException e) {
			D.severe("GeoLocationMonitor, location permission missing: " + e.getMessage());
		}
	}

	public void releaseMonitoring() {
		// Extra releases are ignored, so the count never goes below 0.
		if (myRequestCount == 0) return;
		myRequestCount--;
		if (myRequestCount != 0) return;
		getSystemManager().removeUpdates(myListener);
		if (myLoadTask != null) {
			// Unhooked before the cancel, so a cancelled lookup can never set myLastOne.
			myLoadTask.onFinishSignal.remove(onLoadFinish);
			myLoadTask.cancel();
			myLoadTask = null;
		}
	}

	/**
	 * The place of the last resolved fix, null until one is found.
	 */
	public LocationInfo getLastOne() {
		return myLastOne;
	}

	/**
	 * A newer fix replaces the one being resolved.
	 */
	final void resolve(Location fix) {
		// The older lookup is unhooked before its cancel, so only the newest fix's answer lands.
		if (myLoadTask != null) {
			myLoadTask.onFinishSignal.remove(onLoadFinish);
			myLoadTask.cancel();
		}
		myLoadTask = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(fix.getLatitude(), fix.getLongitude()));
		myLoadTask.onFinishSignal.add(onLoadFinish);
		myLoadTask.start();
	}

	android.location.LocationManager getSystemManager() {
		// Falls back to the system context when none was given.
		Context context = myContext != null ? myContext : RsSystemContext.geti().getContext();
		return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest fix any provider still knows, null when none.
	 */
	Location findLastKnownLocation(android.location.LocationManager lm) {
		Location result = null;
		// Called inside requestMonitoring's try, so a permission error here is caught there.
		for (String provider : lm.getAllProviders()) {
			Location fix = lm.getLastKnownLocation(provider);
			// Keeps the newest fix by its time across all providers.
			if (fix != null && (result == null || fix.getTime() > result.getTime())) result = fix;
		}
		return result;
	}

	/**
	 * The best enabled provider of a coarse location (a city is enough), null when none is on.
	 */
	String findProvider(android.location.LocationManager lm) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// true asks for enabled providers only, which gives null when none is on.
		return lm.getBestProvider(criteria, true);
	}
}
