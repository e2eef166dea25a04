/*
 * Holds the weather cache as one JSON tree laid out as locations, then the normalized location id,
 * then weather, then the request id, and starts a disk save to path after changes. Downloads enter
 * through update, which copies the response's weather node or records an error, then stamps the
 * provider, download time and cache headers. load reads the file through setJson, which suppresses
 * saving and then notifies WeatherManager. The first "current" response also compares the local
 * clock with the server time.
 */
package yo.lib.model.weather;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonData;
import rs.lib.json.JsonDiskSaveTask;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.LocationUtil;

public class WeatherCache extends JsonData {
	public String path = null;
	/**
	 * True only while setJson runs, so validation during a load does not write the same data back
	 * to disk.
	 */
	private boolean mySaveLock;
	private static boolean ourLocalGmtCorrectionUpdated = false;

	public WeatherCache() {
		super();
		myJson = new JSONObject();
	}
	
	protected void doValidate() {
		super.doValidate();
		if (!mySaveLock) save();
	}
	
	private void save() {
		if (path == null) {
			D.severe("WeatherCache.save(), path missing, skipped");
			return;
		}
		JsonDiskSaveTask task = new JsonDiskSaveTask(path, myJson);
		task.start();
	}
	
	public void setJson(JSONObject json) {
		mySaveLock = true;
		super.setJson(json);
		mySaveLock = false;
		
		//on JSON loaded
		WeatherManager.geti().onWeatherCacheLoad();
	}
	
	/**
	 * A missing file is not an error and returns null, leaving the cache as it is; an unreadable
	 * or unparsable file returns an Error and keeps the current data.
	 */
	public Error load() {
		if (path == null) {
			D.severe("WeatherCache.load(), path missing, skipped");
			return new Error("path missing");
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		JSONObject json = null;
		try {
			json = JsonUtil.load(file);
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		if (json == null) {
			return new Error("XML load error");
		}
		setJson(json);
		apply();
		return null;
	}
	
	
	public void update(WeatherLoadTask task) {
		WeatherRequest request = task.getRequest();
		String locationId = request.locationId;
		String requestId = request.requestId;
		JSONObject response = task.getJson();
		if (requestId == "current") {
			updateLocalGmtCorrection(response);
		}
		try {
			JSONObject requestNode = null;
			Exception error = task.getError();
			// On a failed load the existing node is kept, or created if absent, and only gains an
			// "error" entry, so weather data stored earlier stays available.
			if (error != null) {
				requestNode = getRequestNode(locationId, requestId, true);
				JSONObject errorNode = createErrorNode(error);
				requestNode.put("error", errorNode);
			}
			else {
				requestNode = JsonUtil.deepClone(JsonUtil.getJson(response, "weather"));
				requestNode.put("nextUpdateSec", response.getString("nextUpdateSec"));
				setNode(locationId, requestId, requestNode);
				JSONObject httpHeaders = JsonUtil.getJson(response, "httpHeaders");
				if (httpHeaders == null) {
					D.severe("WeatherCache.this.fillResponse(), httpHeaders missing");
				}
				else requestNode.put("httpHeaders", JsonUtil.deepClone(httpHeaders));
			}
			requestNode.put("providerId", request.providerId);
			String time = TimeUtil.formatIsoDateAndTime(TimeUtil.createGmt(), Float.NaN);
			requestNode.put("downloadTime", time);
			// The old noCache is removed first so that a value from an earlier request does not
			// survive a request without no_cache.
			requestNode.remove("noCache");
			String noCache = (String)request.params.get("no_cache");
			if (noCache != null) {
				requestNode.put("noCache", noCache);
			}
		} catch (JSONException e) {
			D.severe(e);
		}
		invalidate();
	}
	
	public void setNode(String locationId, String requestId, JSONObject value) {
    	locationId = LocationUtil.normalizeId(locationId);
		JSONObject locationNode = getLocationNode(locationId, true);
		JSONObject weatherNode = JsonUtil.getJson(locationNode, "weather", true);
		try {
			weatherNode.put(requestId, value);
		} catch (JSONException e) {
			D.severe(e);
		}
    	invalidate();
	}
	
	private JSONObject createErrorNode(Exception e) throws JSONException {
		String id = e.getClass().getSimpleName();
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("message", e.getMessage());
		return json;
	}
	
	/**
	 * With force set, missing location, weather and request nodes are created; getLocationNode
	 * normalizes locationId.
	 */
	public JSONObject getRequestNode(String locationId, String requestId, boolean force) {
		JSONObject locationNode = getLocationNode(locationId, force);
		JSONObject weatherNode = (JSONObject)JsonUtil.getChild(locationNode, "weather", force);
		return (JSONObject)JsonUtil.getChild(weatherNode, requestId, force);
	}
	
	private JSONObject getLocationNode(String locationId, boolean force) {
		locationId = LocationUtil.normalizeId(locationId);
		JSONObject data = myJson;
		JSONObject locations = JsonUtil.getJson(data, "locations", force);
		return (JSONObject)JsonUtil.getChild(locations, locationId, force);
	}
	
	public JSONObject getJson() {
		return myJson; 
	}
	
	/**
	 * Any non-empty list triggers invalidate, even when no locations node exists and nothing was
	 * removed.
	 */
	public void purgeLocations(ArrayList<String> locations) {
		boolean hasChange = false;
		JSONObject locationsNode = JsonUtil.getJson(myJson, "locations");
		for(String id: locations) {
			if (locationsNode != null) locationsNode.remove(id);
			hasChange = true;
		}
		if (hasChange) invalidate();
	}
	
	private void updateLocalGmtCorrection(JSONObject root) {
		if (root == null) return;
		// Runs once per process: the flag is set before parsing, so a missing or bad serverTime is
		// not retried.
		if (ourLocalGmtCorrectionUpdated) return;
		ourLocalGmtCorrectionUpdated = true;
		String serverTimeIso = JsonUtil.getAttribute(root, "serverTime");
		Date serverGmt = TimeUtil.parseIsoDateAndTime(serverTimeIso);
		if (serverGmt == null) return;
		Date localGmt = new Date();
		// Adds TimeUtil.timezoneOffset minutes to the current time to get the local GMT that is
		// compared with the server's.
		localGmt.setTime(localGmt.getTime() + TimeUtil.timezoneOffset * 60 * 1000);
		
		D.p("localGmt=" + localGmt);

		long serverGmtMinutes = TimeUtil.getMinuteCount(serverGmt);
		long localGmtMinutes = TimeUtil.getMinuteCount(localGmt);
		
		D.p("localGmtMinutes=" + localGmtMinutes);

		
		int delta = (int)(serverGmtMinutes - localGmtMinutes);
		
		D.p("serverGmt=" + serverGmt);

		D.p("delta=" + delta);

		
		// A difference of more than 720 minutes is treated as a day rollover and moved 1440 toward
		// zero, e.g. 1430 becomes -10.
		if (Math.abs(delta) > 24 * 30) {
			if (delta > 0) {
				delta -= 24 * 60;
			}
			else delta += 24 * 60;
		}
		int localGmtCorrectionMinutes = TimeUtil.getLocalGmtCorrectionMinutes();
		// The correction changes only when the new delta is at least 40 minutes from the current
		// one, e.g. with correction 0 a delta of 30 is ignored and a delta of 55 sets 55.
		if (Math.abs(localGmtCorrectionMinutes - delta) < 40) return;
		int correctionMin = Math.round(delta);
		String errMsg = "Significant GMT difference between this computer and YoWindow server.";
		String details = "\ndelta: " + delta + " min, gmt correction: " + correctionMin + " min";
		details += "\nserverGmt=" + serverGmt;
		details += "\nlocalGmt=" + localGmt;
		String msg = errMsg + details;
		D.severe(msg);
		TimeUtil.setLocalGmtCorrectionMinutes(correctionMin);
		
	}
	
	
}
