/*
 * Keeps the current-conditions weather of one Location in step with the shared WeatherManager
 * cache. The constructor subscribes three listeners to the WeatherManager singleton, and dispose()
 * removes them. When a load finishes, onWeatherChange moves to the main thread, checks the
 * location's resolved id and the "current" request, and calls updateData, which copies the cached
 * request node into the Weather and WeatherLink. Requests are built by createLoadRequest from the
 * stored params, the provider chosen by findProviderId and the station icao, and reload starts
 * them. After each refresh, the station icao reported by the server is written back into the
 * location info.
 */
package yo.lib.model.location.weather;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherRequestAutoUpdater;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.WeatherLink;

public class MetarCurrentWeather {
	Location myLocation;
	WeatherRequestAutoUpdater myAutoUpdater;
	/**
	 * Extra request parameters copied into every request built by createLoadRequest;
	 * setRequestParams replaces the whole map.
	 */
	private Map myRequestParams;
	public Signal onChange;
	public  Signal onNewTask;
	
	/**
	 * Provider id read from the cached response's provider node in updateData; onLocationChange
	 * compares it with the resolved provider to decide whether to reload.
	 */
	private String myDataProviderId;
	private Weather myWeather;
	private WeatherLink myWeatherLink;
	/**
	 * When set, updateData reads this JSON instead of the cached node and skips the provider, link
	 * and location info updates.
	 */
	private JSONObject myDebugJson;
	
	public MetarCurrentWeather(Location location) {
		myLocation = location;
		myWeather = new Weather();
		myWeatherLink = new WeatherLink();
		myAutoUpdater = new WeatherRequestAutoUpdater();
		myAutoUpdater.name = "current/" + myLocation.name;
		myRequestParams = new HashMap();

		WeatherManager.geti().onNewTask.add(onLoadTaskLaunch);
		WeatherManager.geti().onWeatherReceived.add(onWeatherChange);
		WeatherManager.geti().onProviderChange.add(onGlobalProviderChange);
		onChange = new Signal();
		onNewTask = new Signal();
	}
	
	public void dispose() {
		WeatherManager.geti().onNewTask.remove(onLoadTaskLaunch);
		WeatherManager.geti().onWeatherReceived.remove(onWeatherChange);
		WeatherManager.geti().onProviderChange.remove(onGlobalProviderChange);
		// Clearing is queued to the main thread rather than done here; the listeners test these
		// fields for null and stop once they are cleared.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				myLocation = null;
				myWeather = null;
				myWeatherLink = null;
			}
		});
		
	}
	
	// updates auto-updater request and current weather data, reloads if the provider differs
	public void onLocationChange() {
		myAutoUpdater.setRequest(createLoadRequest());
		updateData();
		
		// A reload is needed only when the provider the cached data came from differs from the one
		// now resolved for this location.
		String providerId = WeatherManager.geti().resolveCurrentProviderId(findProviderId());
		if (!RsUtil.equal(myDataProviderId, providerId)) reload(false);
		
		final String id = myLocation.getResolvedId();
		// Looks up a load already running under the new id and announces it through onNewTask, the
		// same way onLoadTaskLaunch announces tasks launched later.
		RsSystemContext.geti().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				WeatherLoadTask task = WeatherManager.geti().findLoadTask(id, "current");
				if (task != null) onNewTask.dispatch(new DeltaEvent("newTask", task));
			}
		});
	}
	
	/**
	 * Does nothing without a YoServer instance. The task starts on the handler and is skipped when
	 * a "current" load for the same location is already running, so repeated calls do not stack
	 * loads.
	 */
	public void reload(boolean isForceUpdate) {
		if (YoServer.geti() == null) {
			return;
		}
		final WeatherRequest request = createLoadRequest();
		request.setForceUpdate(isForceUpdate);
		
		RsSystemContext.geti().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (WeatherManager.geti().isLoading(request.locationId, "current")) return;
				new WeatherLoadTask(request).start();
			}
		});
	}
	
	public WeatherRequest createLoadRequest() {
		String id = getResolvedId();
		// The request is keyed by the resolved id, so a null id throws instead of producing a
		// request.
		if (id == null) throw new RuntimeException("id is null");
		WeatherRequest request = new WeatherRequest(id, "current");
		request.params = new HashMap();
		request.params.putAll(myRequestParams);
		String providerId = findProviderId();
		if (providerId != null) {
			request.providerId = providerId;
		}
		LocationInfo info = LocationInfoCollection.geti().get(id);
		if (info != null) {
			String icao = info.getIcao();
			// The station icao is sent as the "icao" param only when the location info has one.
			if (icao != null) request.params.put("icao", icao);
		}
		return request;
	}
	
	/**
	 * Provider priority: a geo location's own provider, else the provider stored in the location
	 * info, else WeatherManager's global current provider.
	 */
	public String findProviderId() {
		String result = null;
		if (myLocation.isGeoLocation()) {
			result = myLocation.getGeoLocationInfo().getCurrentProviderId();
		}
		else {
			LocationInfo info = LocationInfoCollection.geti().get(myLocation.getResolvedId());
			if (info != null) result = info.getCurrentProviderId();
		}
		if (result == null) {
			result = WeatherManager.geti().getCurrentProviderId();
		}
		return result;
	}
	
	public void onLocationInfoReady() {
        updateData();    
	}
	
	final void updateData() {
		JSONObject weatherNode = myDebugJson;
		if (weatherNode == null) {
			// Held under the WeatherManager lock so the request node, provider and link are read
			// from one cache state.
			synchronized(WeatherManager.geti()) {
				weatherNode = WeatherManager.geti().getRequestNode(getResolvedId(), "current", false);
				JSONObject provider = JsonUtil.getJson(weatherNode, "provider");
				myDataProviderId = JsonUtil.getAttribute(provider, "id");
				// If the location has no provider of its own, the provider that actually served
				// the data is recorded in its server info; a missing info is only logged.
				if (myLocation.getCurrentProviderId() == null) {
					LocationInfo info = myLocation.getInfo();
					if (info != null) {
						info.getServerInfo().setCurrentProviderId(myDataProviderId);
					}
					else {
						D.severeStackTrace("info missing, id=" + myLocation.getLocationId() + ", resolvedId=" + myLocation.getResolvedId());
					}
				}
				JSONObject linkJson = JsonUtil.getJson(weatherNode, "link");
				myWeatherLink.readJson(linkJson);
			}	
		}
		// Runs in both the debug and the cache case: the Weather parses the node and then apply()
		// is called on it.
		myWeather.reflectJson(weatherNode);
		myWeather.apply();
	}
	
	public void setDebugJson(JSONObject json) {
		myDebugJson = json;
		updateData();
	}
	
	public EventListener onLoadTaskLaunch = new EventListener() {
		public void onEvent(Event event) {
			WeatherRequest request = ((WeatherLoadTask)((DeltaEvent)event).delta).getRequest();
			// Only tasks for this location's resolved id and the "current" request are forwarded,
			// and none after dispose has cleared myLocation.
			if (myLocation != null && RsUtil.equal(request.locationId, getResolvedId()) && request.requestId == "current") onNewTask.dispatch(event);
		}
	};

	private EventListener onWeatherChange = new EventListener() {
		public void onEvent(final Event event) {
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				public void run() {
					// If dispose has already cleared the fields, dispose is called again and the
					// event is dropped.
					if (myWeather == null || myLocation == null) {
						dispose();
						return;
					}
					WeatherRequest request = (WeatherRequest) ((DeltaEvent) event).delta;
					String id = request.locationId;
					String requestId = request.requestId;
					if (!RsUtil.equal(myLocation.getResolvedId(), id) || requestId != "current") return;
					updateData();
					final String locationId = myLocation.getResolvedId();
					// The icao check is posted separately with the id captured now, so it uses the
					// id the data was loaded for.
					RsSystemContext.geti().getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							handleIcaoChangeInMainThread(locationId);
						}
					});
				}
			});
		}
	};

	// this method should be called in main thread only
	final void handleIcaoChangeInMainThread(String locationId) {
		// Returns early when auto-update is disabled or when the cached node, station node,
		// icao_id or location info is missing.
		if (myLocation == null || D.NO_WEATHER_AUTO_UPDATE) return;
		JSONObject weatherNode = WeatherManager.geti().getRequestNode(locationId, "current", false);
		if (weatherNode == null) return;
		JSONObject stationJson = JsonUtil.getJson(weatherNode, "station");
		if (stationJson == null) return;
		String id = JsonUtil.getAttribute(stationJson, "icao_id");
		if (id == null) return;
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) {
			D.severe("checkIcaoChange(), myLocation.info missing");
			return;
		}
		String oldIcao = info.getServerInfo().getIcao();
		// A null old icao counts as changed, so the first reported station is always stored;
		// apply() runs only when the icao changes.
		boolean icaoChanged = oldIcao == null || !oldIcao.equals(id);
		if (icaoChanged) {
			info.getServerInfo().setIcao(id);
			info.apply();
		}
	}
	
	public Weather getWeather() {
		return myWeather;
	}
	
	public Date getUpdateTime() {
		return myWeather.updateTime.value;
	}
	
	final String getResolvedId() {
		return myLocation.getResolvedId();
	}
	
	private EventListener onGlobalProviderChange = new EventListener() {
		
		public void onEvent(Event event) {
			// Every global provider switch reloads this location without force, unless it has been
			// disposed.
			if (myLocation == null) return;
			reload(false);
		}
	};

	public WeatherRequestAutoUpdater getAutoUpdater() {
		return myAutoUpdater;
	}

	/**
	 * Rebuilds the auto-updater request at once so the new params are used by the next automatic
	 * load; like createLoadRequest, this throws when there is no resolved id.
	 */
	public void setRequestParams(Map params) {
		myRequestParams = params;
		myAutoUpdater.setRequest(createLoadRequest());
	}
	
	public String getDataProviderId() {
		return myDataProviderId;
	}
	
	public WeatherLink getWeatherLink() {
		return myWeatherLink;
	}
	
	@Override
	public String toString() {
		return myWeather.toString();
	}
}
