/*
 * A single location that client code watches, possibly the "#home" alias. setLocationId() resolves
 * the alias through the LocationManager and looks the info up in LocationInfoCollection. It then
 * rewires the info and weather listeners and dispatches a full change. Info, geo-info, weather and
 * home changes all feed one pending LocationDelta, which apply() dispatches on onChange. Work is
 * bound to the thread controller captured at construction. Info and home changes from other
 * threads are queued onto that thread. A null controller marks the location as disposed.
 */
package yo.lib.model.location;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsUtil;

import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.LocationWeatherDelta;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherRequest;

public final class Location {
	/**
	 * Alias for the manager's home location; resolveId() turns it into a real id.
	 */
	public static String ID_HOME = "#home";
	public static String ID_GEO_LOCATION = "#geoLocation"; 

	public LocationWeather weather;
	
	public String name;
	
	/**
	 * From the info's earth position; NaN until the location has its info.
	 */
	public float latitude = Float.NaN;
	
	/**
	 * Raw id as given, possibly "#home"; myResolvedId is the normalized id actually used for
	 * lookups.
	 */
	String myLocationId;
	String myResolvedId;
	
	/**
	 * Pending changes, accumulated until apply() dispatches and clears them.
	 */
	LocationDelta myDelta;
	
	public Signal onChange;
	
	private LocationManager myLocationManager;
	
	/**
	 * Thread this location works on; set to null by dispose(), which isDisposed() reports.
	 */
	IThreadController myThreadController;
	
	public Location(String name) {
		this.name = name;
		// A location can only be created on a thread that has a thread controller, otherwise this
		// throws.
		myThreadController = RsThreadManager.getCurrentThreadController();
		if (myThreadController == null) throw new RuntimeException("threadController is null");
		weather = new LocationWeather(this);
		weather.current.metar.onNewTask.add(onMetarTaskLaunch);
		onChange = new Signal();
	}
	
	/**
	 * Expects setLocationManager() to have been called, since the manager is dereferenced
	 * unconditionally.
	 */
	public void dispose() {
		if (myResolvedId != null) {
			LocationInfo info = LocationInfoCollection.geti().get(myResolvedId);
			if (info != null) {
				info.onChange.remove(onInfoChange);
				weather.onChange.remove(onWeatherChange);
			}
		}
		
		weather.onChange.remove(onWeatherChange);
		weather.current.metar.onNewTask.remove(onMetarTaskLaunch);
		weather.dispose();
		weather = null;
		
		myLocationManager.getGeoLocationInfo().onChange.remove(onGeoLocationInfoChange);
		if (myIsListeningHomeChange) {
			myLocationManager.onChange.remove(onLocationManagerChange);
		}
		myLocationManager = null;
		myThreadController = null;
	}
	
	public synchronized void setLocationManager(LocationManager locationManager) {
		myLocationManager = locationManager;
		myLocationManager.getGeoLocationInfo().onChange.add(onGeoLocationInfoChange);
	}
	
	public void setLocationId(String locationId) {
		if (locationId == null) throw new RuntimeException("locationId is null");
		String resolved = resolveId(locationId);
		// A repeated id is skipped only if it still resolves the same way; "#home" whose home
		// changed proceeds.
		if (RsUtil.equal(myLocationId, locationId) && RsUtil.equal(myResolvedId, resolved)) return;
		LocationInfo info = LocationInfoCollection.geti().get(resolved);
		// A missing or incomplete info is logged and skipped, leaving the previous location fully
		// wired.
		if (info == null) {
			D.severe("Location.setId(), info missing for id=" + resolved + ", skipped");
			return;
		}
		if (!info.isComplete()) {
			D.severe("Location.setId(), info is incomplete, id=" + resolved + ", skipped");
			return;
		}
		if (myResolvedId != null) {
			LocationInfo info2 = LocationInfoCollection.geti().get(myResolvedId);
			if (info2 != null) {
				info2.onChange.remove(onInfoChange);
				weather.onChange.remove(onWeatherChange);
			}
		}
		myLocationId = locationId;
		myResolvedId = resolveId(myLocationId);
		if (myResolvedId == null) throw new RuntimeException("resolvedId is null");
		latitude = info.getEarthPosition().getLatitude();
		// Home subscription must match the new raw id before weather switches.
		updateHomeChangeListener();
		weather.onLocationSwitch();
		// Weather is applied before its listener is re-added, so its switch is not forwarded
		// separately; the full delta below covers it.
		weather.apply();
		weather.onChange.add(onWeatherChange);
		info.onChange.add(onInfoChange);
		LocationDelta delta = requestDelta();
		delta.all = true;
		apply();
	}
	
	public String getLocationId() {
		return myLocationId;
	}
	
	public String getResolvedId() {
		return myResolvedId;
	}
	
	/**
	 * Tracks whether onLocationManagerChange is subscribed, so it is added or removed only on a
	 * transition.
	 */
	protected boolean myIsListeningHomeChange = false;
	
	private EventListener onInfoChange = new EventListener() {
		public void onEvent(Event e) {
			DeltaEvent ev = (DeltaEvent)e;
			onLocationInfoChange((LocationInfoDelta)ev.delta);
		}
	};
	
	private EventListener onGeoLocationInfoChange = new EventListener() {
		public void onEvent(Event e) {
			// propagate change
			DeltaEvent ev = (DeltaEvent)e;
			// A delta is requested even when this is not the home location, so it stays pending
			// until the next apply().
			LocationDelta myDelta = requestDelta();
			myDelta.home = ID_HOME.equals(getLocationId());
			if (!myDelta.home) return;
			// updates weather location
			onLocationInfoChange((LocationInfoDelta)ev.delta);
		}
	};

	private EventListener onWeatherChange = new EventListener() {
		public void onEvent(Event e) {
			DeltaEvent ev = (DeltaEvent)e;
			LocationWeatherDelta delta = (LocationWeatherDelta)ev.delta;
			LocationDelta myDelta = requestDelta();
			// A weather change is forwarded at once, as its own event.
			myDelta.weather = delta;
			apply();
		}
	};
	
	private EventListener onMetarTaskLaunch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			WeatherLoadTask t = (WeatherLoadTask)e.getData();
			t.onFinishSignal.add(onMetarTaskFinish);
		}
	};
	
	EventListener onMetarTaskFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			WeatherLoadTask t = (WeatherLoadTask)e.getData();
			// Each task's finish listener removes itself, so a task reports at most once and is
			// not kept referenced.
			t.onFinishSignal.remove(onMetarTaskFinish);
			handleMetarInfoInMainThread(t);
		}
	};
	
	private EventListener onLocationManagerChange = new EventListener() {
		public void onEvent(Event e) {
			// The manager dispatches on the main thread holding its lock; the location reacts after
			// it, on its own thread (a switch under that lock would deadlock with a weather update).
			if (myThreadController != null) myThreadController.queueEvent(onHomeChange);
		}
	};

	private Runnable onHomeChange = new Runnable() {
		public void run() {
			if (myThreadController == null) return;
			// home location may have changed: resolved again, and switched when it has
			requestDelta().home = true;
			// Re-running setLocationId with the same raw id re-resolves "#home" and switches if
			// the resolved id changed.
			setLocationId(myLocationId);
			apply();
		}
	};
	
	final void onLocationInfoChange(final LocationInfoDelta delta) {
		// Infos change on the main thread; the location reacts on its own thread.
		if (myThreadController != null && Thread.currentThread() != myThreadController.getThread()) {
			myThreadController.queueEvent(new Runnable() {
				public void run() {
					// The queued call checks again, because the location may have been disposed
					// before it ran.
					if (myThreadController != null) onLocationInfoChange(delta);
				}
			});
			return;
		}
		LocationDelta myDelta = requestDelta();
		myDelta.info = delta != null;
		// While the weather absorbs the info change its listener is detached; its delta is folded
		// into this one via getDelta() instead.
		weather.onChange.remove(onWeatherChange);
		weather.onLocationInfoChange(delta);
		myDelta.info = true;
		myDelta.weather = weather.getDelta();
		weather.apply();
		weather.onChange.add(onWeatherChange);
		// Requires the resolved info to still exist in the collection.
		if (getInfo() == null) throw new RuntimeException("LocationInfo is null");
		apply();
	}
	
	public LocationDelta requestDelta() {
		if (myDelta == null) {
			myDelta = new LocationDelta();
		}
		return myDelta;
	}
	
	/**
	 * Ignores failed or cancelled tasks and an empty digest. If the digest differs from the stored
	 * server info's digest, a forced server info reload starts. The info for the request's id must
	 * exist and have server info.
	 */
	static void handleMetarInfoInMainThread (WeatherLoadTask task) {
		WeatherRequest request = task.getRequest();
		if (task.getError() != null || task.isCancelled()) return;
		
		JSONObject json = task.getJson();
		JSONObject t = JsonUtil.getJson(json, "location/digest");
		String digest = JsonUtil.getAttribute(t, "value");
		if (digest == null || "".equals(digest)) return;
		
		String locationId = request.locationId;
		LocationInfo locationInfo = LocationInfoCollection.geti().get(locationId);
		ServerLocationInfo serverLocationInfo = locationInfo.getServerInfo();
		if (serverLocationInfo == null) throw new RuntimeException("serverInfo is null");
		boolean needLocationInfoUpdate = !serverLocationInfo.getDigest().equals(digest);
		if (needLocationInfoUpdate && D.TRACE_DOWNLOAD_URLS) {
			D.p("Location.handleMetarInfoInMainThread(), needLocationInfoUpdate=true");
			D.p("digest=" + digest + ", this.digest=" + serverLocationInfo.getDigest());
		}
		if (needLocationInfoUpdate) {
			ServerLocationInfoRequest r = new ServerLocationInfoRequest(locationId);
			r.setForceUpdate(true);
			new ServerLocationInfoLoadTask(r).start();
		}
	}
	
	final void apply() {
		if (myDelta == null) return;
		DeltaEvent e = new DeltaEvent("change", myDelta);
		// Cleared before dispatch, so a listener that requests a delta starts a fresh one.
		myDelta = null;
		onChange.dispatch(e);	
	}
	
	private void updateHomeChangeListener() {
		boolean isHome = ID_HOME.equals(myLocationId);
		if (isHome && myLocationManager == null) {
			D.severeStackTrace("myLocationManager is null");
		}
		else if (myIsListeningHomeChange != isHome) {
			myIsListeningHomeChange = isHome;
			if (isHome) {
				myLocationManager.onChange.add(onLocationManagerChange);
			}
			else {
				myLocationManager.onChange.remove(onLocationManagerChange);
			}
		}
	}
	
	public LocationInfo getInfo() {
		return LocationInfoCollection.geti().get(myResolvedId);
	}
	
	public IThreadController getThreadController() {
		return myThreadController;
	}
	
	public boolean isDisposed() {
		return myThreadController == null;
	}
	
	/**
	 * Only "#home" is rewritten. If the manager returns null, New York is used; with no manager
	 * the alias itself is normalized.
	 */
	public String resolveId(String id) {
		if (id == null) return null;
		if (ID_HOME.equals(id)) {
			if (myLocationManager != null) {
				id = myLocationManager.getSafeHomeId();
			}
			else {
				D.severe("myLocationManager missing, default id returned");
			}
			if (id == null) {
				id = LocationConstants.ID_NEW_YORK;
			}
		}
		return LocationUtil.normalizeId(id);
	}
	
	public boolean isGeoLocation() {
		// Needs a location manager.
		return RsUtil.equal(ID_HOME, myLocationId) && myLocationManager.isGeoLocationEnabled();
	}
	
	public GeoLocationInfo getGeoLocationInfo() {
		return myLocationManager.getGeoLocationInfo(); 
	}

	public Object getCurrentProviderId() {
		// "#home" takes provider ids from the geo info, any other id from its own LocationInfo.
		return RsUtil.equal(getLocationId(), Location.ID_HOME) ? getGeoLocationInfo().getCurrentProviderId() : getInfo().getCurrentProviderId();
	}
	
	public Object getForecastProviderId() {
		return RsUtil.equal(getLocationId(), Location.ID_HOME) ? getGeoLocationInfo().getForecastProviderId() : getInfo().getForecastProviderId();
	}
}
