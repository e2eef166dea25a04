/*
 * Holds the geo-detected location: id, coordinates, landscape and two provider ids. It reports
 * changes through a batched delta. Each setter ignores a value equal to the current one and
 * otherwise records the change in one shared pending delta. apply() turns that delta into a single
 * "change" event on onChange and clears it. Callers therefore set several fields and then call
 * apply() once. read() and setLastGeoLocationInfo() already do this. readJson() and writeJson()
 * map the same fields to JSON attributes.
 */
package yo.lib.model.location;

import java.io.Serializable;

import org.json.JSONObject;

import rs.lib.event.DeltaEvent;
import rs.lib.event.EventDispatcher;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;

public class GeoLocationInfo extends EventDispatcher implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String myLocationId = null;

	private double myLatitude = Double.NaN;
	private double myLongitude = Double.NaN;
	
	private String myLandscapeString;
	private String myCurrentProviderId;
	private String myForecastProviderId;
	
	/**
	 * Transient, like the delta below: listeners and pending changes are not serialized.
	 */
	public transient Signal onChange = new Signal();
	
	private transient LocationInfoDelta myDelta;
	
	public void read(GeoLocationInfo source) {
		// All setters run under one lock, and apply() runs after it is released, so listeners are
		// called without the monitor held.
		synchronized (this) {
			setLocationId(source.myLocationId);
			setCoordinates(source.myLatitude, source.myLongitude);
			setLandscape(source.myLandscapeString);
			setCurrentProviderId(source.myCurrentProviderId);
			setForecastProviderId(source.myForecastProviderId);
		}
		apply();
	}

	/**
	 * Takes the id and coordinates of the last detected location, then dispatches the change.
	 */
	public void setLastGeoLocationInfo(LocationInfo info) {
		setLocationId(info.getId());
		setCoordinates(info.getEarthPosition().getLatitude(), info.getEarthPosition().getLongitude());
		apply();
	}

	public synchronized void setLocationId (String id) {
		// Null-safe comparison; an unchanged id creates no delta.
		if (RsUtil.equal(myLocationId, id)) return;
		myLocationId = id;
		LocationInfoDelta delta = requestDelta();
		delta.all = true;
	}
	
	public synchronized String getLocationId() {
		return myLocationId;
	}
	
	public synchronized void setCoordinates(double latitude, double longitude) {
		if (myLatitude == latitude && myLongitude == longitude) return;
		
		myLatitude = latitude;
		myLongitude = longitude;
		
		// A coordinate change creates the pending delta, so apply() will dispatch, but it sets no
		// flag on it.
		LocationInfoDelta delta = requestDelta();
	}
	
	public synchronized double getLatitude() {
		return myLatitude;
	}
	
	public synchronized double getLongitude() {
		return myLongitude;
	}
	
	public synchronized void setLandscape (String landscapeString) {
		if (RsUtil.equal(myLandscapeString, landscapeString)) return;
		
		myLandscapeString = landscapeString;
		
		LocationInfoDelta delta = requestDelta();
		delta.all = true;
	}
	
	public synchronized String getLandscape() {
		return myLandscapeString;
	}
	
	public void apply() {
		if (myDelta == null) return;
		final DeltaEvent e;
		synchronized (this) {
			e = new DeltaEvent("change", myDelta);
			myDelta = null;
		}
		// The delta is detached under the lock and dispatched outside it; a setter called from a
		// listener starts a new delta.
		onChange.dispatch(e);
	}
	
	public synchronized LocationInfoDelta requestDelta() {
		// Created lazily and shared by all setters until apply(), so several changes coalesce into
		// one event.
		if (myDelta == null) {
			myDelta = new LocationInfoDelta();
		}
		return myDelta;
	}
	
	/**
	 * Returns false only for null json. Landscape and provider ids are assigned directly without a
	 * delta. Coordinates and locationId come from locationJson when given, else from json, and are
	 * taken only when both coordinates are numbers. Any delta left by setCoordinates waits for the
	 * caller's apply().
	 */
	public synchronized boolean readJson(JSONObject json, JSONObject locationJson) {
		if (json == null) return false; 
		myLandscapeString = JsonUtil.getAttribute(json, "landscape");
		myCurrentProviderId = JsonUtil.getAttribute(json, "currentProviderId");
		myForecastProviderId = JsonUtil.getAttribute(json, "forecastProviderId");
		JSONObject geoLocation = locationJson == null ? json : locationJson;
		double latitude = JsonUtil.getDouble(geoLocation, "latitude");
		double longitude = JsonUtil.getDouble(geoLocation, "longitude");
		if (!(Double.isNaN(latitude) || Double.isNaN(longitude))) {
			setCoordinates(latitude, longitude);
			myLocationId = JsonUtil.getAttribute(geoLocation, "locationId");
		}
		return true;
	}
	
	public synchronized void writeJson(JSONObject json) {
		// Every field is written, including NaN coordinates and null strings.
		JsonUtil.setAttribute(json, "latitude", myLatitude);
		JsonUtil.setAttribute(json, "longitude", myLongitude);
		JsonUtil.setAttribute(json, "locationId", myLocationId);
		JsonUtil.setAttribute(json, "landscape", myLandscapeString);
		JsonUtil.setAttribute(json, "currentProviderId", myCurrentProviderId);
		JsonUtil.setAttribute(json, "forecastProviderId", myForecastProviderId);
	}
	
	public synchronized void setCurrentProviderId(String currentProviderId) {
		if (RsUtil.equal(myCurrentProviderId, currentProviderId)) return;
		myCurrentProviderId = currentProviderId;
		LocationInfoDelta delta = requestDelta();
		delta.all = true;
	}
	
	public synchronized String getCurrentProviderId() {
		return myCurrentProviderId;
	}
	
	public synchronized void setForecastProviderId(String forecastProviderId) {
		if (RsUtil.equal(myForecastProviderId, forecastProviderId)) return;
		myForecastProviderId = forecastProviderId;
		LocationInfoDelta delta = requestDelta();
		delta.all = true;
	}
	
	public synchronized String getForecastProviderId() {
		return myForecastProviderId;
	}

	@Override
	public synchronized String toString() {
		return  "locatoinId=" + myLocationId + " latitude=" + myLatitude+"\n longitude="+myLongitude + "\n landscape=" + getLandscape() + "\ncurrentProviderId=" + myCurrentProviderId +"\nforecastProviderId=" + myForecastProviderId;
	}
}
