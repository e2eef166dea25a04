/*
 * Holds one location's description as the server sends it: id, name, path, coordinates, time zone,
 * season map, ICAO code, digest, yrno path and weather provider ids. It also converts that
 * description to and from XML elements and JSON objects. Both readServerNode overloads fill the
 * fields from a server node and return false when latitude or longitude is missing. readJson also
 * reads the two provider ids, which only the JSON writer emits. Every public method is
 * synchronized on the instance, so a read that replaces fields never interleaves with getters or
 * writers on the same object.
 */
package yo.lib.model.location;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import rs.lib.D;
import rs.lib.astro.EarthPosition;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;
import rs.lib.xml.XmlUtil;

import yo.lib.model.location.climate.SeasonMap;

public class ServerLocationInfo {
	private String myId;
	private String myName;
	private String myPath;
	/**
	 * Starts at 0 rather than NaN, so a node without a usable time zone leaves 0, or the previous
	 * value on a re-read.
	 */
	private float myTimeZone;
	private EarthPosition myEarthPosition;
	private SeasonMap mySeasonMap;
	private String myIcao;
	private String myDigest;
	private String myYrnoPath;
    private String myCurrentProviderId;
    private String myForecastProviderId;

    /**
     * Leaves every field at its default; the cast selects the JSON overload, which skips reading
     * on null.
     */
    public ServerLocationInfo() {
		this((JSONObject)null);
	}
	
	public ServerLocationInfo(Element node) {
		if (node != null) readServerNode(node);
	}

    public ServerLocationInfo(JSONObject json) {
        if (json != null) readServerNode(json);
	}

	public synchronized String getId() {
		return myId;
	}
	
	public synchronized String getName() {
		return myName;
	}
	
	public synchronized String getPath() {
		return myPath;
	}

	public synchronized String getIcao() {
		return myIcao;
	}

    public synchronized void setIcao(String v) {
        if (myIcao == v) return;
        myIcao = v;
    }

    public synchronized String getYrnoPath() {
		return myYrnoPath;
	}
	
	public synchronized EarthPosition getEarthPosition() {
		return myEarthPosition;
	}
	
	public synchronized float getTimeZone() {
		return myTimeZone;
	}

	public synchronized void setTimeZone(float v) {
		myTimeZone = v;
	}

	public synchronized String getDigest() {
        return myDigest;
    }
	
	public synchronized SeasonMap getSeasonMap() {
		return mySeasonMap;
	}
	
	/**
	 * The time zone part fails only after setTimeZone(NaN), since the field starts at 0 and both
	 * readers store only non-NaN values.
	 */
	public synchronized boolean isComplete() {
		return  !Float.isNaN(getTimeZone()) &&
				getName() != null &&
				getEarthPosition() != null &&
				getSeasonMap() != null;
	}

	/**
	 * Returns false when latitude or longitude is NaN. By then id, name and path are already
	 * replaced, while the remaining fields keep their earlier values. Unlike the XML overload, it
	 * has no lat/lon, timeZone, seasonMap or digest fallbacks, and it leaves the provider ids
	 * untouched.
	 */
	public synchronized boolean readServerNode(JSONObject json) {
        boolean success = true;
        myId = LocationUtil.normalizeId(JsonUtil.getAttribute(json, "id"));
        myName = JsonUtil.getAttribute(json, "name");
        myPath = JsonUtil.getAttribute(json, "path");
        float lat = JsonUtil.getFloat(json, "latitude");
        float lon = JsonUtil.getFloat(json, "longitude");
        if (Float.isNaN(lat) || Float.isNaN(lon)) {
            success = false;
            return success;
        }
        myEarthPosition = new EarthPosition(lat, lon);
        // An absent or unparsable time zone yields NaN, so the previous value is kept.
        float timeZone = TimeUtil.parseTimeInterval(JsonUtil.getAttribute(json, "e_time_zone"));
        if (!Float.isNaN(timeZone)) myTimeZone = timeZone;
        String seasonMapString = JsonUtil.getAttribute(json, "season_map");
        if (seasonMapString == null) {
            // This must run after myEarthPosition is set, because the default map depends on the
            // sign of the latitude.
            seasonMapString = getDefaultSeasonMapText();
        }
        mySeasonMap = new SeasonMap(seasonMapString);
        // icao_id wins over the icao key; when both are absent the field stays null and a severe
        // log entry is written.
        myIcao = JsonUtil.getAttribute(json, "icao_id");
        if (myIcao==null) {
            myIcao = JsonUtil.getAttribute(json, "icao");
            if (myIcao==null) D.severe("ServerLocationInfo.readServerNode(), icao is null");
        }
        myYrnoPath = JsonUtil.getAttribute(json, "yrno_path");
        myDigest = JsonUtil.getAttribute(json, "e_digest");
        return success;
    }
	
	public synchronized boolean readServerNode(Element node) {
		boolean success;
		myId = LocationUtil.normalizeId(XmlUtil.getAttribute(node, "id"));
		myName = XmlUtil.getAttribute(node, "name");

        myPath = XmlUtil.getAttribute(node, "path");
		float lat = XmlUtil.getNumber(node, "latitude");
		float lon = XmlUtil.getNumber(node, "longitude");
		
		// Falls back to the short lat/lon attributes when either long form is missing, and then
		// both short values replace both long ones.
		if (Float.isNaN(lat) || Float.isNaN(lon)) {
			lat = XmlUtil.getNumber(node, "lat");
			lon = XmlUtil.getNumber(node, "lon");
		}
		
		if (Float.isNaN(lat) || Float.isNaN(lon)) {
			success = false;
			return success;
		}
		
		myEarthPosition = new EarthPosition(lat, lon);
		
		// Each setting is tried first under its underscore or e_-prefixed name and then under an
		// alternative: e_time_zone then timeZone, season_map then seasonMap, e_digest then digest.
		float timeZone = TimeUtil.parseTimeInterval(XmlUtil.getAttribute(node, "e_time_zone"));
		if (Float.isNaN(timeZone)) {
			timeZone = TimeUtil.parseTimeInterval(XmlUtil.getAttribute(node, "timeZone"));
		}

		if (!Float.isNaN(timeZone)) myTimeZone = timeZone;

		String seasonMapString = XmlUtil.getAttribute(node, "season_map");
		if (seasonMapString == null) {
			seasonMapString = XmlUtil.getAttribute(node, "seasonMap");
		}
		
		if (seasonMapString == null) {
			seasonMapString = getDefaultSeasonMapText();
		}
		mySeasonMap = new SeasonMap(seasonMapString);

		myIcao = XmlUtil.getAttribute(node, "icao_id");
		myYrnoPath = XmlUtil.getAttribute(node, "yrno_path");
		
		if (myIcao == null) {
			myIcao = XmlUtil.getAttribute(node, "icao");
		}
		
		myDigest = XmlUtil.getAttribute(node, "e_digest");
		if (myDigest == null) {
			myDigest = XmlUtil.getAttribute(node, "digest"); 
		}
		
		success = true;
		return success;
			
	}

    /**
     * Provider ids are read even when readServerNode reports missing coordinates, so they update
     * regardless of the returned flag.
     */
    public synchronized boolean readJson(JSONObject json) {
        boolean success = readServerNode(json);
        myCurrentProviderId = JsonUtil.getAttribute(json, "currentProviderId");
        myForecastProviderId = JsonUtil.getAttribute(json, "forecastProviderId");
        return success;
    }

    /**
     * Writes the keys the JSON reader tries first, plus the provider ids, so the output can go
     * back through readJson.
     */
    public synchronized void writeJson(JSONObject json) throws JSONException {
        JsonUtil.setAttribute(json, "id", myId);
        JsonUtil.setAttribute(json, "name", myName);
        JsonUtil.setAttribute(json, "path", myPath);
        // earth position
        if (myEarthPosition != null) {
            json.put("latitude", Float.toString(myEarthPosition.getLatitude()));
            json.put("longitude", Float.toString(myEarthPosition.getLongitude()));
        }
        JsonUtil.setAttribute(json, "e_time_zone", TimeUtil.formatIsoTimeInterval(getTimeZone()));
        JsonUtil.setAttribute(json, "season_map", mySeasonMap.toString());
        JsonUtil.setAttribute(json, "icao_id", myIcao);
        JsonUtil.setAttribute(json, "e_digest", myDigest);
        JsonUtil.setAttribute(json, "currentProviderId", myCurrentProviderId);
        JsonUtil.setAttribute(json, "forecastProviderId", myForecastProviderId);
    }

    /**
     * Writes icao under the short key and leaves out the provider ids; the XML reader accepts icao
     * as a fallback, so the element still reads back.
     */
    public synchronized void writeXml(Element parent) {
		XmlUtil.setAttribute(parent, "id", myId);
		XmlUtil.setAttribute(parent, "name", myName);
		XmlUtil.setAttribute(parent, "path", myPath);

		// earth position
		if (myEarthPosition != null) {
			parent.setAttribute("latitude", Float.toString(myEarthPosition.getLatitude()));
			parent.setAttribute("longitude", Float.toString(myEarthPosition.getLongitude()));
		}
		
		XmlUtil.setAttribute(parent, "e_time_zone", TimeUtil.formatIsoTimeInterval(getTimeZone()));
        XmlUtil.setAttribute(parent, "season_map", mySeasonMap.toString());
		XmlUtil.setAttribute(parent, "icao", myIcao);
		XmlUtil.setAttribute(parent, "e_digest", myDigest);
	}
	
	/**
	 * Chooses between two fixed season maps by hemisphere, and a latitude of exactly 0 counts as
	 * north. myEarthPosition must be set before the call.
	 */
	private String getDefaultSeasonMapText() {
		boolean isNorth = getEarthPosition().getLatitude() >= 0;
		if (isNorth) {
			return "03.10 spring/06.01 summer/10.01 autumn/11.05 winter";
		}
		
		return "03.10 autumn/06.01 winter/08.01 spring/11.05 summer";
	}

    public synchronized void setCurrentProviderId(String v) {
        if (RsUtil.equal(myCurrentProviderId, v)) return;
        myCurrentProviderId = v;
    }

    public synchronized String getCurrentProviderId() {
        return myCurrentProviderId;
    }

    public synchronized void setForecastProviderId(String v) {
        if (RsUtil.equal(myForecastProviderId, v)) return;
        myForecastProviderId = v;
    }

    public synchronized String getForecastProviderId() {
        return myForecastProviderId;
    }
}
