package yo.lib.model.location.weather;

import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.weather.model.Weather;

/**
 * The current weather of a location as it is shown: a copy of the observation kept by metar, made
 * on the location's thread, with source "current", the provider, the link and the expiry. An
 * observation expires when it is older than the expiration age.
 */
public class CurrentWeather {
	private static final long EXPIRATION_AGE_SEC = 2 * 3600;
	/**
	 * Used instead of EXPIRATION_AGE_SEC when presentationSafeExpirationAge is set.
	 */
	private static final long PRESENTATION_SAFE_EXPIRATION_AGE_SEC = 5 * 3600;

	public MetarCurrentWeather metar;
	public Weather weather = new Weather();
	/**
	 * Shown weather (app, widget, notification) keeps an observation longer before it counts as
	 * expired, as some stations report only every few hours.
	 */
	public boolean presentationSafeExpirationAge = false;
	public Signal onChange = new Signal();

	private Location myLocation;
	private Timer myExpirationTimer;
	private boolean myIsAutoUpdate = false;

	private EventListener onMetarWeatherChange = new EventListener() {
		public void onEvent(Event e) {
			// the copy is taken now, on the thread that changed the metar weather
			final Weather w = new Weather();
			w.setContent(metar.getWeather());
			w.providerId = metar.getDataProviderId();
			w.link = metar.getWeatherLink();
			runOnLocationThread(new Runnable() {
				public void run() {
					// The location was disposed before the queued copy got here.
					if (myLocation == null) return;
					update(w);
				}
			});
		}
	};

	private EventListener tickExpired = new EventListener() {
		public void onEvent(Event e) {
			updateExpired();
			// An expiry tick only flips the flag, then applies and notifies as a normal update
			// does.
			weather.apply();
			onChange.dispatch(new DeltaEvent(Event.CHANGE, null));
		}
	};

	public CurrentWeather(Location location) {
		myLocation = location;
		metar = new MetarCurrentWeather(location);
		metar.getWeather().onChange.add(onMetarWeatherChange);
		myExpirationTimer = new Timer(1000, 1);
		myExpirationTimer.onTick.add(tickExpired);
	}

	public void dispose() {
		metar.getWeather().onChange.remove(onMetarWeatherChange);
		myExpirationTimer.onTick.remove(tickExpired);
		myExpirationTimer.stop();
		final MetarCurrentWeather m = metar;
		// The auto updater is disposed on the main thread, the same thread setAutoUpdate() runs it
		// on.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			public void run() {
				m.getAutoUpdater().dispose();
			}
		});
		metar.dispose();
		myLocation = null;
	}

	/**
	 * The location switched or its info changed: the request follows and the weather is read
	 * again at once.
	 */
	void onLocationChange() {
		metar.onLocationChange();
		Weather w = new Weather();
		w.setContent(metar.getWeather());
		w.providerId = metar.getDataProviderId();
		w.link = metar.getWeatherLink();
		update(w);
	}

	public void reload(boolean isForceUpdate) {
		metar.reload(isForceUpdate);
	}

	public String findProviderId() {
		return metar.findProviderId();
	}

	/**
	 * Keeps the observation fresh while on; may be called from any thread.
	 */
	public void setAutoUpdate(final boolean value) {
		// Checked on the caller's thread. The queued switches run on the main thread in call
		// order.
		if (myIsAutoUpdate == value) return;
		myIsAutoUpdate = value;
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			public void run() {
				metar.getAutoUpdater().run(value);
			}
		});
	}

	/**
	 * Drops the shown weather until the next observation arrives.
	 */
	void clear() {
		// Stopped so that no expiry tick runs on cleared weather.
		myExpirationTimer.stop();
		weather.clear();
		weather.setExpired(false);
		weather.apply();
		onChange.dispatch(new DeltaEvent(Event.CHANGE, null));
	}

	final void update(Weather w) {
		weather.setContent(w);
		weather.providerId = w.providerId;
		weather.link = w.link;
		weather.setSource("current");
		updateExpired();
		weather.apply();
		onChange.dispatch(new DeltaEvent(Event.CHANGE, null));
	}

	/**
	 * Sets the expired flag from the observation age and arms the timer for the moment it
	 * expires; e.g. with the 2 h age, an observation of 1.5 h expires in 30 min.
	 */
	private void updateExpired() {
		myExpirationTimer.stop();
		// Weather without an update time never expires and arms no timer.
		if (weather.updateTime.value == null) {
			weather.setExpired(false);
			return;
		}
		long maxAgeMs = (presentationSafeExpirationAge ? PRESENTATION_SAFE_EXPIRATION_AGE_SEC : EXPIRATION_AGE_SEC) * 1000;
		long ageMs = TimeUtil.createGmt().getTime() - weather.updateTime.value.getTime();
		// An age equal to the maximum counts as expired.
		boolean expired = ageMs >= maxAgeMs;
		weather.setExpired(expired);
		if (!expired) {
			// The extra second makes the tick land after the moment of expiry, so the recheck
			// finds ageMs >= maxAgeMs.
			myExpirationTimer.setDelay(maxAgeMs - ageMs + 1000);
			myExpirationTimer.start();
		}
	}

	private void runOnLocationThread(Runnable r) {
		Location location = myLocation;
		IThreadController controller = location == null ? null : location.getThreadController();
		if (controller == null) return;
		// On the location thread it runs at once, otherwise it is queued. Without a controller it
		// is dropped.
		if (Thread.currentThread() == controller.getThread()) r.run();
		else controller.queueEvent(r);
	}
}
