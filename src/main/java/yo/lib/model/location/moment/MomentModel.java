/*
 * Keeps the derived state of one moment at one location consistent. A location change, a moment
 * change or a live tick recomputes the day, the day part, the sun and moon and the chosen weather,
 * and marks each change in the pending MomentModelDelta. requestDelta() creates that delta and
 * invalidates the deferred action. validate later hands the delta out and clears it, so many
 * changes between dispatches arrive as one event. Listeners are attached only while enabled.
 * dispose() nulls the location, so setEnabled(true) must not follow it.
 */
package yo.lib.model.location.moment;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.DeferredAction;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.model.Weather;

/**
 * A moment at a location: its day, the sun and moon, and the weather picked for it. Follows the
 * location and the moment while enabled (from construction on), and ticks a live moment every
 * minute. Changes collect in one delta; apply() dispatches it at once, else the deferrer of the
 * creating thread does, as a MomentModelDeltaPack.
 */
public class MomentModel {
	/**
	 * One minute between live ticks.
	 */
	private static final long LIVE_TICK_MS = 60 * 1000;

	public Location location;
	public Moment moment;
	public MomentDay day;
	public MomentAstro astro;
	public Weather weather;
	public MomentWeatherController weatherController;
	public Signal onChange = new Signal();

	private String myName;
	private boolean myIsEnabled = false;
	private String myDayPart;
	private MomentModelDelta myDelta;
	private DeferredAction myApplyAction;
	private Timer myLiveTimer;

	/**
	 * Run by myApplyAction. myDelta is cleared before the dispatch, so a listener that changes the
	 * model during it starts a new delta instead of growing the one being sent. A run with nothing
	 * pending sends nothing.
	 */
	private Runnable validate = new Runnable() {
		public void run() {
			if (myDelta == null) return;
			MomentModelDelta delta = myDelta;
			myDelta = null;
			onChange.dispatch(new MomentModelDeltaPack(Event.CHANGE, delta));
		}
	};

	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event e) {
			// Assumes Location dispatches DeltaEvents that carry a LocationDelta.
			LocationDelta d = (LocationDelta) ((DeltaEvent) e).delta;
			MomentModelDelta delta = requestDelta();
			// A new place, new info or a new home can change the time zone, so the whole moment is
			// reflected again. A weather-only change just repicks the weather. Example: with info
			// true and weather set, the first branch runs, and the check below still sets
			// weatherReceived.
			if (d.all || d.info || d.home) {
				delta.location = true;
				reflectLocation();
				reflectMoment();
			}
			else if (d.weather != null) {
				// the day's temperature range follows the new weather too
				day.update();
				weatherController.update();
				delta.weather = true;
			}
			if (d.all || d.weather != null) delta.weatherReceived = true;
			apply();
		}
	};

	private EventListener onMomentChange = new EventListener() {
		public void onEvent(Event e) {
			reflectMoment();
			apply();
		}
	};

	private EventListener onLiveTick = new EventListener() {
		public void onEvent(Event e) {
			// Only a live moment is refreshed. A moment fixed at a set time ignores the tick,
			// although the timer keeps running while the model is enabled.
			if (moment.isLive()) moment.invalidateAll();
		}
	};

	public MomentModel(Location location, String name) {
		this.location = location;
		myName = name;
		moment = new Moment();
		day = new MomentDay(this);
		astro = new MomentAstro(this);
		weather = new Weather();
		weatherController = new MomentWeatherController(this);
		// This must exist before setEnabled(true) below, which reaches requestDelta() through
		// invalidateAll() and invalidates the action.
		myApplyAction = new DeferredAction(validate, "MomentModel.validate(), " + name);
		myLiveTimer = new Timer(LIVE_TICK_MS);
		myLiveTimer.onTick.add(onLiveTick);
		setEnabled(true);
	}

	public void dispose() {
		setEnabled(false);
		myLiveTimer.onTick.remove(onLiveTick);
		myApplyAction.cancel();
		weather.dispose();
		location = null;
	}

	/**
	 * A disabled model no longer follows the location and the moment; enabling it updates
	 * everything.
	 */
	public void setEnabled(boolean value) {
		// Calling again with the same value does nothing, so listeners are never added twice or
		// removed when absent.
		if (myIsEnabled == value) return;
		myIsEnabled = value;
		if (value) {
			location.onChange.add(onLocationChange);
			moment.onChange.add(onMomentChange);
			myLiveTimer.start();
			// Only records the changes. No apply() follows, so dispatching is left to the deferred
			// action that requestDelta() invalidated.
			invalidateAll();
		}
		else {
			location.onChange.remove(onLocationChange);
			moment.onChange.remove(onMomentChange);
			myLiveTimer.stop();
		}
	}

	/**
	 * Updates everything from the location and the moment; the next dispatch has the all flag.
	 */
	public void invalidateAll() {
		requestDelta().all = true;
		reflectLocation();
		reflectMoment();
	}

	/**
	 * Picks the weather for the moment again, e.g. after the location weather was reloaded.
	 */
	public void findWeather() {
		requestDelta().weather = true;
		weatherController.update();
		apply();
	}

	/**
	 * Applies the moment first, so its pending change is in the dispatched delta.
	 */
	public void apply() {
		moment.apply();
		myApplyAction.apply();
	}

	public boolean isNight() {
		// Night means the sun strictly below the horizon, so an elevation of exactly 0 counts as
		// day. The value is astro's last update, made in reflectMoment().
		return astro.sunMoonState.sunPosition.elevation < 0;
	}

	/**
	 * Returns the pending delta, creating it when none is pending. Every call invalidates the
	 * deferred action, so the delta is dispatched even if the caller never calls apply().
	 */
	public MomentModelDelta requestDelta() {
		if (myDelta == null) myDelta = new MomentModelDelta();
		myApplyAction.invalidate();
		return myDelta;
	}

	private void reflectLocation() {
		LocationInfo info = location.getInfo();
		// Without info, the moment keeps its current time zone.
		if (info != null) moment.setTimeZone(info.getTimeZone());
	}

	/**
	 * moment, astro and weather are flagged on every call, but day and dayPart only when they
	 * actually changed. myDayPart starts null, so the first call flags dayPart whenever
	 * getDayPart() returns non-null. The day is updated before astro and the weather.
	 */
	private void reflectMoment() {
		MomentModelDelta delta = requestDelta();
		delta.moment = true;
		if (day.update()) delta.day = true;
		String dayPart = moment.getDayPart();
		if (!RsUtil.equal(myDayPart, dayPart)) {
			myDayPart = dayPart;
			delta.dayPart = true;
		}
		astro.update();
		delta.astro = true;
		weatherController.update();
		delta.weather = true;
	}

	@Override
	public String toString() {
		// location is null after dispose(), so it is checked here, while day and moment never are.
		return "MomentModel " + myName + ", locationId=" + (location != null ? location.getLocationId() : null) + ", seasonId=" + day.getSeasonId() + ", live=" + moment.isLive();
	}
}
