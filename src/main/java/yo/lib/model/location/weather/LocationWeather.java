package yo.lib.model.location.weather;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.ManualTask;
import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.util.RsUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDelta;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;

/**
 * The weather of one location: current weather and forecast. Changes are collected in one
 * LocationWeatherDelta until apply(); listeners are called on the location's thread.
 */
public class LocationWeather {
	public CurrentWeather current;
	public ForecastWeather forecast;
	/**
	 * DeltaEvent with a LocationWeatherDelta.
	 */
	public Signal onChange = new Signal();
	/**
	 * A load of this location's weather has started; DeltaEvent with the WeatherLoadTask.
	 */
	public Signal onNewTask = new Signal();

	private Location myLocation;
	private LocationWeatherDelta myDelta;
	/**
	 * The mirror task seen on the location thread, not the load itself.
	 */
	private Task myLoadTask;

	private EventListener onCurrentChange = new EventListener() {
		public void onEvent(Event e) {
			requestDelta().current = true;
			apply();
		}
	};

	private EventListener onForecastChange = new EventListener() {
		public void onEvent(Event e) {
			requestDelta().forecast = true;
			apply();
		}
	};

	/**
	 * A load runs on the main thread: the location's thread sees it as a task of its own that
	 * finishes with it.
	 */
	private EventListener onTaskLaunch = new EventListener() {
		public void onEvent(final Event e) {
			final Task task = (Task) ((DeltaEvent) e).delta;
			final ManualTask mirror = new ManualTask();
			// Listens before the mirror is started, so a load that finishes early is not missed.
			task.onFinishSignal.add(new EventListener() {
				public void onEvent(Event finish) {
					runOnLocationThread(new Runnable() {
						public void run() {
							// The load's error is passed on, so waiters on the location thread see
							// it.
							if (task.getError() != null) mirror.errorFinish(task.getError());
							else mirror.done();
						}
					});
				}
			});
			runOnLocationThread(new Runnable() {
				public void run() {
					myLoadTask = mirror;
					mirror.start();
					onNewTask.dispatch(new DeltaEvent(e.getType(), mirror));
				}
			});
		}
	};

	/**
	 * The forecast reads the cache again when an answer for this location arrives.
	 */
	private EventListener onWeatherReceived = new EventListener() {
		public void onEvent(Event e) {
			final WeatherRequest request = (WeatherRequest) ((DeltaEvent) e).delta;
			// Only forecast answers are handled here. Current weather follows through its metar.
			if (!"forecast".equals(request.requestId)) return;
			runOnLocationThread(new Runnable() {
				public void run() {
					// Checked on the location thread, because the location may have been disposed
					// or switched to another id after the answer was queued.
					if (myLocation == null || !RsUtil.equal(myLocation.getResolvedId(), request.locationId)) return;
					forecast.updateData();
					requestDelta().forecast = true;
					apply();
				}
			});
		}
	};

	public LocationWeather(Location location) {
		myLocation = location;
		current = new CurrentWeather(location);
		forecast = new ForecastWeather(location);
		current.onChange.add(onCurrentChange);
		forecast.onChange.add(onForecastChange);
		// Both loaders share one listener, so either load becomes the location's load task.
		current.metar.onNewTask.add(onTaskLaunch);
		forecast.onNewTask.add(onTaskLaunch);
		// The manager is a singleton. Its listener holds this object until dispose() removes it.
		WeatherManager.geti().onWeatherReceived.add(onWeatherReceived);
	}

	public void dispose() {
		WeatherManager.geti().onWeatherReceived.remove(onWeatherReceived);
		current.onChange.remove(onCurrentChange);
		forecast.onChange.remove(onForecastChange);
		current.metar.onNewTask.remove(onTaskLaunch);
		forecast.onNewTask.remove(onTaskLaunch);
		current.dispose();
		forecast.dispose();
		myLocation = null;
	}

	/**
	 * The location now has another id: both weathers follow it.
	 */
	public void onLocationSwitch() {
		current.onLocationChange();
		forecast.onLocationChange();
		// Only collected here. The caller's apply() dispatches it.
		requestDelta().all = true;
	}

	/**
	 * Only a change of the whole info (null or "all") touches the weather; e.g. a landscape change
	 * does not.
	 */
	public void onLocationInfoChange(LocationInfoDelta delta) {
		// A null delta means the whole info changed.
		if (delta != null && !delta.all) return;
		current.onLocationChange();
		forecast.onLocationChange();
		requestDelta().all = true;
	}

	/**
	 * Forgets the shown weather and loads current weather and forecast again, bypassing the
	 * cache.
	 */
	public void clear() {
		current.clear();
		// true bypasses the cache.
		current.reload(true);
		forecast.reload(true);
	}

	/**
	 * The load in progress for this location, as the location's thread sees it; null when none.
	 */
	public Task getWeatherLoadTask() {
		// A finished mirror is reported as no load.
		if (myLoadTask == null || myLoadTask.isFinished()) return null;
		return myLoadTask;
	}

	private LocationWeatherDelta requestDelta() {
		if (myDelta == null) {
			myDelta = new LocationWeatherDelta();
		}
		return myDelta;
	}

	/**
	 * The pending delta; null when nothing changed.
	 */
	public LocationWeatherDelta getDelta() {
		return myDelta;
	}

	/**
	 * The delta is cleared before dispatch so changes made by listeners build a new delta.
	 */
	public void apply() {
		if (myDelta == null) return;
		DeltaEvent e = new DeltaEvent(Event.CHANGE, myDelta);
		myDelta = null;
		onChange.dispatch(e);
	}

	private void runOnLocationThread(Runnable r) {
		Location location = myLocation;
		IThreadController controller = location == null ? null : location.getThreadController();
		// Without a location or controller the runnable is dropped.
		if (controller == null) return;
		if (Thread.currentThread() == controller.getThread()) r.run();
		else controller.queueEvent(r);
	}
}
