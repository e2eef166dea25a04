/*
 * Keeps one location's user-side settings (name, ICAO override, weather station id, landscape,
 * provider ids, season id, auto-detected flag) on top of a ServerLocationInfo that supplies the
 * id, path, position, time zone and season map. Name and ICAO can fall back to the server values;
 * the other derived values come only from the server info. Setters record what changed in a lazily
 * created LocationInfoDelta, and apply() later sends that delta once through onChange and clears
 * it. readJson and writeJson persist the server info under a "server" child and the user fields as
 * attributes of the same object.
 */
package yo.lib.model.location;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.astro.EarthPosition;
import rs.lib.event.DeltaEvent;
import rs.lib.event.EventDispatcher;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;

public class LocationInfo extends EventDispatcher {
	private String myName;

	private String myIcao;

	private String myPwsId;

	private String myLandscapeString;

	private String myCurrentProviderId;

	private String myForecastProviderId;

	/**
	 * Pending change record, or null when nothing is pending; requestDelta creates it and apply
	 * hands it off.
	 */
	private LocationInfoDelta myDelta;

	private boolean myIsAutoDetected;

	private String mySeasonId;

	/**
	 * May be null (isComplete() is then false), but most getters read through it and so require it
	 * to be set, either by the constructor or by readJson.
	 */
	private ServerLocationInfo myServerInfo;

    public rs.lib.event.Signal onChange;

	public LocationInfo(ServerLocationInfo serverInfo) {
		myServerInfo = serverInfo;

        onChange = new rs.lib.event.Signal();
	}

	public synchronized ServerLocationInfo getServerInfo() {
		return myServerInfo;
	}

	public synchronized boolean isComplete() {
		return myServerInfo != null;
	}

	public synchronized String getId() {
		return myServerInfo.getId();
	}

	/**
	 * Unlike the other setters, this marks no delta, so apply() dispatches nothing for this change
	 * alone.
	 */
	public synchronized void setIsAutoDetected(boolean value)
	{
		if(myIsAutoDetected != value)
		{
			myIsAutoDetected = value;
		}
	}

	public synchronized boolean isAutoDetected()
	{
		return myIsAutoDetected;
	}
	
	public synchronized String getName() {
		// myName is a user override; null means the server's name is used.
		return myName != null ? myName : myServerInfo.getName();
	}

	public synchronized void setName(String name) {
		myName = name;
		requestDelta().all = true;
	}

	public synchronized void setIcao(String value)
	{
		myIcao = value;
		requestDelta().all = true;
	}
	
	public synchronized String getResolvedIcao()
	{
		return myIcao != null ? myIcao : myServerInfo.getIcao();
	}
	
	/**
	 * Returns only the user override, possibly null; getResolvedIcao gives the value actually in
	 * effect.
	 */
	public synchronized String getIcao()
	{
		return myIcao;
	}
	
	public synchronized String getPath() {
		return myServerInfo.getPath();
	}

	public synchronized String getYrnoPath() {
		return myServerInfo.getYrnoPath();
	}
	
	public synchronized EarthPosition getEarthPosition() {
		return myServerInfo.getEarthPosition();
	}

	public synchronized float getTimeZone() {
		return myServerInfo.getTimeZone();
	}

	public synchronized SeasonMap getSeasonMap() {
		return myServerInfo.getSeasonMap();
	}

	public synchronized void setPwsId(String pwsId)
	{
		myPwsId = pwsId;
		requestDelta().all = true;
	}
	
	public synchronized String getPwsId() {
		return myPwsId;
	}
	
	public synchronized void setLandscape(String value)
	{
		myLandscapeString = value;
		requestDelta().all = true;
	}

	public synchronized String getLandscape() {
		return myLandscapeString;
	}

	/**
	 * The location's own landscape (getLandscape()); null when it shows the default one.
	 */
	public String getLandscapeId() {
		return getLandscape();
	}

	public synchronized Date getTime()
	{
		float timeZone = myServerInfo.getTimeZone();
		// A NaN time zone means it is unknown and yields null; otherwise the current instant is
		// shifted into the location's zone.
		return Float.isNaN(timeZone) ? null : TimeUtil.toLocalTime(new Date(), timeZone);
	}

	public synchronized String getCountryId() {
		// The country id is the path segment before the first "/", e.g. path "111/222/333" gives
		// "111"; a null path or one without a slash logs a severe message and returns null.
		String path = getPath();
		int p = path != null ? path.indexOf("/") : -1;
		if (p == -1)
			D.severe("LocationInfo.getCountryId(), country id missing");
		return p == -1 ? null : path.substring(0, p);
	}

	public synchronized boolean isUsa() {
		return RsUtil.equal(getCountryId(), "6252001");
	}

	public synchronized boolean isCis() {
		// True only for one of four fixed country ids.
		String itemPath = getCountryId();

		if (RsUtil.equal(itemPath, "2017370"))
			return true;

		if (RsUtil.equal(itemPath, "690791"))
			return true;

		if (RsUtil.equal(itemPath, "630336"))
			return true;

		if (RsUtil.equal(itemPath, "1522867"))
			return true;

		return false;
	}

	public synchronized void setCurrentProviderId(String currentProviderId) {
		// Only an actual change marks the delta, so setting the same provider again triggers no
		// notification.
		if(!RsUtil.equal(myCurrentProviderId, currentProviderId)) {
			myCurrentProviderId = currentProviderId;
			requestDelta().all = true;
		}
	}

	public synchronized String getCurrentProviderId() {
		return myCurrentProviderId;
	}

	public synchronized void setForecastProviderId(String forecastProviderId) {
		if(!RsUtil.equal(myForecastProviderId, forecastProviderId)) {
			myForecastProviderId = forecastProviderId;
			requestDelta().all = true;
		}
	}

	public synchronized String getForecastProviderId() {
		return myForecastProviderId;
	}

    public String getSeasonId() {
        return mySeasonId;
    }

    /**
     * The delta is taken and cleared under the lock, but dispatched outside it, so listeners run
     * without holding this object's lock and any setter they call starts a new delta.
     */
    public void apply()
	{
		if (myDelta == null)
			return;
		DeltaEvent ev = null;
		synchronized (this) {
			ev = new DeltaEvent("change", myDelta);
			myDelta = null;
		}
		onChange.dispatch(ev);
	}

	/**
	 * Every setter between two apply() calls flags the same delta object, so several changes
	 * arrive as one event.
	 */
	public synchronized LocationInfoDelta requestDelta()
	{
		if (myDelta == null)
			myDelta = new LocationInfoDelta();
		return myDelta;
	}


	/**
	 * Creates a server info if there is none, then reads the "server" child; if that fails it
	 * returns false before any user field is touched.
	 */
	public synchronized boolean readJson(JSONObject jo) {
		if(myServerInfo == null)
		{
			myServerInfo = new ServerLocationInfo();
		}
		JSONObject so = (JSONObject)JsonUtil.getChild(jo, "server", false);
		if(!myServerInfo.readJson(so))
		{
			return false;
		}
		// Every user field is overwritten from the JSON, so attributes absent there replace
		// earlier values.
		myIsAutoDetected = JsonUtil.getBoolean(jo, "auto", false);
		myName = JsonUtil.getAttribute(jo, "name");
		myIcao = JsonUtil.getAttribute(jo, "icao");
		myPwsId = JsonUtil.getAttribute(jo, "weatherStationId");
		myLandscapeString = JsonUtil.getAttribute(jo, "landscape");
		myCurrentProviderId = JsonUtil.getAttribute(jo, "currentProviderId");
		myForecastProviderId = JsonUtil.getAttribute(jo, "forecastProviderId");
		mySeasonId = JsonUtil.getAttribute(jo, "seasonId");
		// Loading counts as a change to everything, so the next apply() notifies listeners.
		requestDelta().all = true;
		return true;
	}

	public synchronized void writeJson(JSONObject jo) throws JSONException {
		JSONObject so = (JSONObject)JsonUtil.getChild(jo, "server", true);
		myServerInfo.writeJson(so);
		// "auto" is written only when true; readJson defaults it to false, so the round trip keeps
		// the value.
		if(myIsAutoDetected)
			JsonUtil.setAttribute(jo, "auto", "true");
		JsonUtil.setAttribute(jo, "name", myName);
		JsonUtil.setAttribute(jo, "icao", myIcao);
		JsonUtil.setAttribute(jo, "weatherStationId", myPwsId);
		JsonUtil.setAttribute(jo, "landscape", myLandscapeString);
		JsonUtil.setAttribute(jo, "currentProviderId", myCurrentProviderId);
		JsonUtil.setAttribute(jo, "forecastProviderId", myForecastProviderId);
		JsonUtil.setAttribute(jo, "seasonId", mySeasonId);

	}

	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Calls getters that go through the server info, so this also needs it to be set.
		sb.append("name  \"").append(getName()).append("\"\n")
				.append("coordinates=").append(getEarthPosition()).append("\n")
				.append("timeZone=").append(getTimeZone()).append("\n")
				.append("time=").append(getTime()).append("\n")
				.append("sm=").append(getSeasonMap()).append("\n")
				.append("icao=").append(getResolvedIcao()).append("\n")
				.append("path=").append(getPath()).append("\n")
				.append("weatherStationId=").append(getPwsId()).append("\n")
				.append("server.digest=").append(getServerInfo().getDigest()).append("\n")
				.append("landscape=").append(getLandscape())
				.append("currentProviderId=").append(myCurrentProviderId)
				.append("forecastProviderId=").append(myForecastProviderId)
				;

		return sb.toString();
	}
}
