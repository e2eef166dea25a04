/*
 * Manages the user's ordered list of location ids, the selected id, the user's home id and
 * geolocation state. Mutators accumulate flags in a LocationManagerDelta, and apply() dispatches
 * it through onChange on the main thread, either directly or by queueing. resolveId turns
 * Location.ID_HOME into a concrete id: the geolocated one when enabled, then the user home, then
 * the first listed id, then a fixed fallback. readJson only sets the geolocation flag; monitoring
 * follows it once start() or setGeoLocationEnabled runs.
 */
package yo.lib.model.location;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.thread.IThreadController;

import yo.lib.model.location.geo.GeoLocationMonitor;

public class LocationManager {

	private ArrayList myIds;

	private String mySelectedId;

    private String myHomeId;

    private GeoLocationInfo myGeoLocationInfo;

	private GeoLocationMonitor myGeoLocationMonitor;

	boolean myIsGeoLocationEnabled = false;

    /**
     * Tracks whether the listener is attached, so updateGeoLocationMonitoring acts only on
     * transitions and never adds or requests twice.
     */
    private boolean myIsMonitoringGeoLocation = false;

    private LocationManagerDelta myDelta;

	public Signal onChange;

	public LocationManager(Context context) {
		myGeoLocationMonitor = new GeoLocationMonitor(this, context);
		myIds = new ArrayList();
		onChange = new Signal();
		myGeoLocationInfo = new GeoLocationInfo();
	}

	public void start() {
        updateGeoLocationMonitoring();
	}

    /**
     * Enabling attaches the listener before requesting monitoring; disabling detaches it before
     * releasing.
     */
    private void updateGeoLocationMonitoring()
    {
        boolean isMonitoring = myIsGeoLocationEnabled;
        if(myIsMonitoringGeoLocation == isMonitoring)
            return;
        myIsMonitoringGeoLocation = isMonitoring;
        if(!isMonitoring)
        {
            myGeoLocationMonitor.onLastGeoLocationChange.remove(onLastGeoLocationChange);
            myGeoLocationMonitor.releaseMonitoring();
        }
        else {
            myGeoLocationMonitor.onLastGeoLocationChange.add(onLastGeoLocationChange);
            myGeoLocationMonitor.requestMonitoring();
        }
    }

    /**
     * Returns the live list, so edits made through it bypass invalidate().
     */
    public synchronized ArrayList getIds() {
		return myIds;
	}

	public synchronized void clear() {
		// Replaces the list object, so a list obtained earlier from getIds keeps its old contents.
		myIds = new ArrayList();
		invalidate();
	}

	public synchronized void add(String id) {
		myIds.add(id);
		invalidate();
	}

	public synchronized void addAt(String id, int index) {
		myIds.add(index, id);
		invalidate();
	}

	public synchronized void remove(String id) {
		int index = myIds.indexOf(id);
		// An unknown id is only logged and marks no change.
		if (index == -1) {
			D.severe("LocationManager, index not found, id=" + id);
			return;
		}
		else {
			myIds.remove(index);
			invalidate();
		}
	}

	public synchronized String getSelectedId() {
		return mySelectedId;
	}

	public synchronized void setSelectedId(String id) {
		// Compared by reference, so an equal but distinct string still counts as a new selection.
		if (mySelectedId != id) {
			mySelectedId = id;
			requestDelta().selection = true;
		}
	}

	public synchronized void readJson(JSONObject jo) throws JSONException {
		if (jo == null)
			return;

		// A null argument leaves everything as it was; otherwise home and selection are reset and
		// only restored below if they exist in the collection.
		myHomeId = null;
		mySelectedId = null;

		myIsGeoLocationEnabled = JsonUtil.getBoolean(jo, "geoLocationEnabled", false);

		JSONObject lo = null;
		if (jo.has("geoLocation"))
			lo = jo.getJSONObject("geoLocation");

		JSONObject lastOne = null;
		if (jo.has("lastGeoLocation"))
			lastOne = jo.getJSONObject("lastGeoLocation");

		if (lo != null || lastOne != null)
			myGeoLocationInfo.readJson(lo, lastOne);

		myIds = new ArrayList();
		JSONArray ja = JsonUtil.toArray(jo.get("location"));
		for (int idx = 0; idx < ja.length(); ++idx) {
			JSONObject locJo = ja.getJSONObject(idx);
			String id = JsonUtil.getAttribute(locJo, "id");
			id = LocationUtil.normalizeId(id);
			myIds.add(id);
		}

        String homeId = JsonUtil.getAttribute(jo, "homeLocationId");
		// myHomeId was just cleared, so setUserHomeId also flags the home change.
		if(homeId != null)
        {
            LocationInfoCollection locationInfoCollection = LocationInfoCollection.geti();
            LocationInfo locationInfo = locationInfoCollection.get(homeId);
            if(locationInfo != null)
                setUserHomeId(homeId);
            else
                D.severe("home not found in LocationInfoCollection, homeId=" + homeId);

        }

        String selectedId = JsonUtil.getAttribute(jo, "selectedId");
        if(selectedId != null)
        {
            // resolveId depends on the geolocation flag, geolocation info and ids read above, so
            // this step must come after them; the unresolved id is what gets stored.
            String resolvedSelectedId = resolveId(selectedId);
            LocationInfoCollection locationInfoCollection = LocationInfoCollection.geti();
            LocationInfo locationInfo = locationInfoCollection.get(resolvedSelectedId);
            if(locationInfo != null)
                mySelectedId = selectedId;
            else
                D.severe("selectedId not found in LocationInfoCollection, resolvedSelectedId=" + resolvedSelectedId);
        }

		myDelta = requestDelta();
		myDelta.all = true;
    }

	public synchronized void writeJson(JSONObject jo) throws JSONException {
		// Only "geoLocation" is written, although readJson also accepts "lastGeoLocation".
		JsonUtil.setAttribute(jo, "geoLocationEnabled", myIsGeoLocationEnabled);
		JsonUtil.setAttribute(jo, "homeLocationId", myHomeId);
        JsonUtil.setAttribute(jo, "selectedId", mySelectedId);

		JSONObject la = new JSONObject();
		myGeoLocationInfo.writeJson(la);
		jo.put("geoLocation", la);

		JSONArray ja = new JSONArray();
		jo.put("location", ja);
		for (int k = 0; k < myIds.size(); k++) {
			String id = (String) myIds.get(k);
			LocationInfoCollection lic = LocationInfoCollection.geti();
			// Ids with no LocationInfo in the collection are logged and left out, so the saved
			// list can be shorter than myIds.
			if (lic.get(id) == null) {
				D.severe("LocationManager.write(), LocationInfo missing, id=" + id);
				continue;
			}
			JSONObject locJo = new JSONObject();
			JsonUtil.setAttribute(locJo, "id", id);
			ja.put(locJo);
		}

	}

	public synchronized GeoLocationInfo getGeoLocationInfo() {
        return myGeoLocationInfo;
	}

	public GeoLocationMonitor getGeoLocationMonitor() {
		return myGeoLocationMonitor;
	}

    /**
     * Example: geolocation disabled, no user home, ids ["a","b"] gives "a"; with an empty list it
     * gives the same id as LocationInfoCollection.getDefaultId().
     */
    public synchronized String resolveId(String id)
    {
        if(id == null)
            return null;
        if(Location.ID_HOME.equals(id))
        {
            if(myIsGeoLocationEnabled)
            {
                String geoId = myGeoLocationInfo.getLocationId();
                if(geoId != null)
                    return geoId;
            }

            if(myHomeId != null)
                return myHomeId;

            if(myIds.size() == 0)
                return "5128581";

            return (String)myIds.get(0);
        }
        // Any id other than the home marker is only normalized, not checked against the list.
        return LocationUtil.normalizeId(id);

    }

    public synchronized String getSafeHomeId()
    {
        return resolveId(Location.ID_HOME);
    }

	public synchronized String getUserHomeId() {
        return myHomeId;
    }

	public synchronized void setUserHomeId(String homeId) {
        // Compared by reference, like setSelectedId.
        if(myHomeId != homeId) {
            myHomeId = homeId;
            requestDelta().home = true;
        }
    }

	public synchronized String getLastGeoLocationId() {
		return myGeoLocationInfo.getLocationId();
	}

    /**
     * Runs on whatever thread the monitor signals from; the home change is applied at once.
     */
    private EventListener onLastGeoLocationChange = new EventListener() {
        @Override
        public void onEvent(Event ev) {
            // Copies the monitor's latest location into the geolocation info and flags home, since
            // resolveId's result for the home marker can change with it.
            LocationInfo info= myGeoLocationMonitor.getLastOne();

            myGeoLocationInfo.setLastGeoLocationInfo(info);
            requestDelta().home = true;
            apply();
        }
    };

    public synchronized void setGeoLocationEnabled(boolean value)
    {
        if (myIsGeoLocationEnabled != value)
        {
            myIsGeoLocationEnabled = value;
            // Toggling changes how the home marker resolves, hence the home flag; the change is
            // not dispatched until apply() is called.
            requestDelta().home = true;
            updateGeoLocationMonitoring();
        }
    }

	public synchronized boolean isGeoLocationEnabled()
    {
        return myIsGeoLocationEnabled;
    }

	/**
	 * Returns false when nothing is pending; the delta is cleared before dispatch, so changes made
	 * by listeners start a new one.
	 */
	public synchronized boolean apply() {
        IThreadController uiThreadController = RsSystemContext.geti().mainThreadController;
        if (myDelta == null)
			return false;

        final DeltaEvent ev = new DeltaEvent("change", myDelta);
        myDelta = null;

        // On the main thread, listeners run right away and still inside this lock; from another
        // thread the final event is queued to run later on the main thread.
        if(Thread.currentThread() == uiThreadController.getThread())
            onChange.dispatch(ev);
        else uiThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                onChange.dispatch(ev);
            }
        });

		return true;
	}

	public synchronized LocationManagerDelta requestDelta() {
		if (myDelta == null)
			myDelta = new LocationManagerDelta();
		return myDelta;
	}

	public synchronized void invalidate() {
		// Marks a general change; add, addAt, remove and clear all go through this.
		requestDelta().all = true;
	}

	public synchronized boolean have(String id) {
		return myIds.indexOf(id) != -1;
	}

	public synchronized int indexOf(String id) {
		return myIds.indexOf(id);
	}

}
