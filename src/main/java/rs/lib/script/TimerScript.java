package rs.lib.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

/**
 * A script that calls doTick on every tick of its timer. The timer runs only while the script is
 * running and playing, so pausing, finishing or cancelling stops the ticks.
 */
public class TimerScript extends Script {
	private Timer myTimer;

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Ticks that arrive while the script is not running are dropped.
			if (myIsRunning) doTick(e);
		}
	};

	public TimerScript(long intervalMs) {
		myTimer = new Timer(intervalMs);
		myTimer.onTick.add(tick);
	}

	protected void doTick(Event event) {
	}

	@Override
	public void start() {
		super.start();
		// Recomputed after super.start() has changed the script's state.
		validateTimer();
	}

	/**
	 * Also called by finish(), which stops the timer.
	 */
	@Override
	public void setPlay(boolean value) {
		super.setPlay(value);
		validateTimer();
	}

	private void validateTimer() {
		// Both flags are needed, so a finished script that is still marked playing keeps its timer
		// stopped.
		myTimer.setPlay(myIsRunning && myIsPlay);
	}

	public Timer getTimer() {
		return myTimer;
	}
}
