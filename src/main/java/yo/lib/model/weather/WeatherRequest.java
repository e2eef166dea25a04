package yo.lib.model.weather;

import java.util.HashMap;
import java.util.Map;

import rs.lib.util.StringUtil;

import yo.lib.model.weather.model.WeatherLink;

/**
 * One weather request: the location, what is asked ("current" or "forecast"), the provider and
 * the extra server parameters. After its load the request also tells whether the load failed and
 * which link the provider gave.
 */
public class WeatherRequest {
	public String locationId;
	/**
	 * "current" or "forecast"; compared by reference in places, so pass the literals.
	 */
	public String requestId;
	/**
	 * Null lets the manager pick the global provider.
	 */
	public String providerId;
	/**
	 * Extra server parameters, name to value.
	 */
	public Map params = new HashMap();

	/**
	 * WeatherLoadTask reads this only in its constructor; setting it later does not reach a task
	 * already built.
	 */
	private boolean myIsForceUpdate = false;
	private boolean myIsError = false;
	private WeatherLink myWeatherLink = new WeatherLink();

	public WeatherRequest(String locationId, String requestId) {
		this.locationId = locationId;
		this.requestId = requestId;
	}

	public String getId() {
		return locationId;
	}

	public String getCommand() {
		return requestId;
	}

	/**
	 * A forced request is downloaded even when the cache holds fresh data.
	 */
	public void setForceUpdate(boolean value) {
		myIsForceUpdate = value;
	}

	public boolean isForceUpdate() {
		return myIsForceUpdate;
	}

	/**
	 * Asks the server to bypass its own cache, with a "no_cache" parameter unique to this call.
	 */
	public void setNoCache(boolean value) {
		if (value) {
			// Calling this again replaces the earlier no_cache value.
			params.put("no_cache", StringUtil.generateNoCacheString());
		}
		else {
			params.remove("no_cache");
		}
	}

	public boolean isError() {
		return myIsError;
	}

	public void setError(boolean value) {
		// The manager sets this after each load and after the cache is read from disk.
		myIsError = value;
	}

	/**
	 * The provider's link from the last response to this request.
	 */
	public WeatherLink getWeatherLink() {
		return myWeatherLink;
	}

	@Override
	public String toString() {
		return "locationId=" + locationId + ", requestId=" + requestId + ", providerId=" + providerId + ", params=" + params;
	}
}
