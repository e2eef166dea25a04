package yo.lib.model.weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

/**
 * The shared weather state: the cache of downloaded weather, the loads in progress and the global
 * providers. Loads and signals run on the main thread.
 */
public class WeatherManager {
	public static final String DEFAULT_CURRENT_PROVIDER_ID = "metar";
	public static final String DEFAULT_FORECAST_PROVIDER_ID = "yrno";

	/**
	 * Display names keyed by provider id. An id not listed has no name.
	 */
	private static final Map PROVIDER_NAMES = new HashMap();
	static {
		PROVIDER_NAMES.put("metar", "METAR");
		PROVIDER_NAMES.put("owm", "OpenWeatherMap");
		PROVIDER_NAMES.put("nws", "NWS");
		PROVIDER_NAMES.put("yrno", "MET Norway");
		PROVIDER_NAMES.put("wunderground", "Weather Underground");
		PROVIDER_NAMES.put("pws", "Personal Weather Station");
	}

	private static WeatherManager ourInstance;

	/**
	 * Synchronized so that callers on different threads get the same instance.
	 */
	public static synchronized WeatherManager geti() {
		if (ourInstance == null) {
			ourInstance = new WeatherManager();
		}
		return ourInstance;
	}

	/**
	 * Null for an unknown provider.
	 */
	public static String getProviderName(String providerId) {
		return (String) PROVIDER_NAMES.get(providerId);
	}

	/**
	 * A load task has started; the DeltaEvent's delta is the WeatherLoadTask.
	 */
	public Signal onNewTask = new Signal();
	/**
	 * A load has finished and the cache holds its result; the DeltaEvent's delta is the
	 * WeatherRequest.
	 */
	public Signal onWeatherReceived = new Signal();
	/**
	 * A global provider has changed.
	 */
	public Signal onProviderChange = new Signal();

	private WeatherCache myCache = new WeatherCache();
	private List myTasks = new ArrayList();
	private String myCurrentProviderId = DEFAULT_CURRENT_PROVIDER_ID;
	private String myForecastProviderId = DEFAULT_FORECAST_PROVIDER_ID;
	/**
	 * Null makes USA locations use the global forecast provider.
	 */
	private String myUsaForecastProviderId = "nws";

	public WeatherCache getCache() {
		return myCache;
	}

	public synchronized JSONObject getRequestNode(String locationId, String requestId, boolean force) {
		return myCache.getRequestNode(locationId, requestId, force);
	}

	/**
	 * The running load of the location's request, or null.
	 */
	public synchronized WeatherLoadTask findLoadTask(String locationId, String requestId) {
		for (Iterator it = myTasks.iterator(); it.hasNext();) {
			WeatherLoadTask task = (WeatherLoadTask) it.next();
			WeatherRequest request = task.getRequest();
			// Only the location and the request id are matched. A load with another provider or
			// other params still counts as this request's load.
			if (RsUtil.equal(request.locationId, locationId) && RsUtil.equal(request.requestId, requestId)) return task;
		}
		return null;
	}

	public boolean isLoading(String locationId, String requestId) {
		return findLoadTask(locationId, requestId) != null;
	}

	final void onTaskLaunch(WeatherLoadTask task) {
		// Only the list change holds the lock. Listeners run outside it.
		synchronized (this) {
			myTasks.add(task);
		}
		onNewTask.dispatch(new DeltaEvent("newTask", task));
	}

	final synchronized void onTaskFinish(WeatherLoadTask task) {
		myTasks.remove(task);
	}

	/**
	 * Stores the result of a finished load in the cache, marks the request with its error and
	 * link, then tells the listeners.
	 */
	final void onTaskResult(WeatherLoadTask task) {
		WeatherRequest request = task.getRequest();
		synchronized (this) {
			// The cache is updated before the request flags and the signal, so listeners read the
			// new node.
			myCache.update(task);
			JSONObject node = myCache.getRequestNode(request.locationId, request.requestId, false);
			request.setError(task.getError() != null);
			// After a failed load the request keeps its earlier link.
			if (task.getError() == null) request.getWeatherLink().readJson(JsonUtil.getJson(node, "link"));
		}
		onWeatherReceived.dispatch(new DeltaEvent("weatherReceived", request));
	}

	/**
	 * The cache was read from disk: every stored request counts as received.
	 */
	public void onWeatherCacheLoad() {
		// Nothing is dispatched when the cache has no "locations" node.
		JSONObject locations = JsonUtil.getJson(myCache.getJson(), "locations");
		if (locations == null) return;
		for (Iterator it = locations.keys(); it.hasNext();) {
			String locationId = (String) it.next();
			JSONObject weather = JsonUtil.getJson(JsonUtil.getJson(locations, locationId), "weather");
			if (weather == null) continue;
			for (Iterator it2 = weather.keys(); it2.hasNext();) {
				String key = (String) it2.next();
				// the literals, as request ids are compared by reference
				String requestId = "current".equals(key) ? "current" : "forecast".equals(key) ? "forecast" : null;
				// Keys under "weather" other than these two are skipped.
				if (requestId == null) continue;
				JSONObject node = JsonUtil.getJson(weather, key);
				// A new request is built for each node. It carries no params and no force flag.
				WeatherRequest request = new WeatherRequest(locationId, requestId);
				request.providerId = JsonUtil.getAttribute(node, "providerId");
				// A stored error node marks the request as failed, the same as a failed load does.
				request.setError(node.has("error"));
				request.getWeatherLink().readJson(JsonUtil.getJson(node, "link"));
				onWeatherReceived.dispatch(new DeltaEvent("weatherReceived", request));
			}
		}
	}

	/**
	 * The global provider of current weather.
	 */
	public String getCurrentProviderId() {
		return myCurrentProviderId;
	}

	public void setCurrentProviderId(String value) {
		// Null restores the default, so the current provider id is never null.
		if (value == null) value = DEFAULT_CURRENT_PROVIDER_ID;
		// No signal is dispatched when the value does not change.
		if (RsUtil.equal(myCurrentProviderId, value)) return;
		myCurrentProviderId = value;
		onProviderChange.dispatch();
	}

	/**
	 * The global forecast provider.
	 */
	public String getForecastProviderId() {
		return myForecastProviderId;
	}

	public void setForecastProviderId(String value) {
		if (value == null) value = DEFAULT_FORECAST_PROVIDER_ID;
		if (RsUtil.equal(myForecastProviderId, value)) return;
		myForecastProviderId = value;
		onProviderChange.dispatch();
	}

	/**
	 * The forecast provider for places in the USA that follow the global choice; null means the
	 * global one.
	 */
	public void setUsaForecastProviderId(String value) {
		// Unlike the other setters, null is kept here: USA places then follow the global choice.
		if (RsUtil.equal(myUsaForecastProviderId, value)) return;
		myUsaForecastProviderId = value;
		onProviderChange.dispatch();
	}

	/**
	 * The provider that will serve current weather: the given one, else the global one.
	 */
	public String resolveCurrentProviderId(String providerId) {
		return providerId != null ? providerId : myCurrentProviderId;
	}

	/**
	 * The provider that will serve the location's forecast: the given one, else the global one.
	 * In the USA the global choice gives way to the USA provider; outside it "nws" (USA only)
	 * falls back to the default.
	 */
	public String resolveForecastProviderId(String locationId, String providerId) {
		if (providerId == null) providerId = myForecastProviderId;
		// An unknown location counts as outside the USA.
		LocationInfo info = locationId == null ? null : LocationInfoCollection.geti().get(locationId);
		boolean isUsa = info != null && info.isUsa();
		// Only a provider equal to the global one is replaced. e.g. with global "yrno" and USA
		// "nws", a USA location asking for "yrno" gets "nws", while an explicit "owm" is kept.
		if (isUsa && myUsaForecastProviderId != null && RsUtil.equal(providerId, myForecastProviderId)) {
			return myUsaForecastProviderId;
		}
		// e.g. a location outside the USA asking for "nws" gets "yrno".
		if (!isUsa && "nws".equals(providerId)) return DEFAULT_FORECAST_PROVIDER_ID;
		return providerId;
	}
}
