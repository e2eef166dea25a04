package yo.app.videoCapture;

import rs.lib.event.Event;
import rs.lib.script.TimerScript;
import rs.lib.time.Moment;

import yo.app.App;

/**
 * For video capture: while playing, moves the app's moment forward by STEP_MS every TICK_MS, so
 * the scene runs through a day in about half a minute. Made on the GL thread, where it ticks.
 */
public class DaySwipeScript extends TimerScript {
	/**
	 * 25 ticks a second.
	 */
	private static final long TICK_MS = 40;
	/**
	 * 2 minutes a tick: 720 ticks, 28.8 s, a day.
	 */
	private static final long STEP_MS = 2 * 60 * 1000;
	private App myApp;

	public DaySwipeScript(App app) {
		super(TICK_MS);
		myApp = app;
	}

	@Override
	protected void doTick(Event event) {
		// Needs the model, so the script runs only after the GL thread has made it.
		Moment moment = myApp.getModel().getMomentModel().moment;
		myApp.getController().getMomentController().setInstantLocalTimeMs(moment.getLocalTimeMs() + STEP_MS);
		// Applied each tick, so the scene follows every step.
		moment.apply();
	}
}
