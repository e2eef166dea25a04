package rs.lib.time;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Frame clock of the thread it is created on (a GL thread). While playing, onTick is dispatched on
 * every tick of that thread's controller, and lastDeltaMs holds the time since the previous tick.
 */
public class Ticker {

	public Signal onTick = new Signal();
	public long lastDeltaMs = 0;

	private IThreadController myThreadController;
	private boolean myIsPlay = false;
	private long myLastMs;

	private EventListener onThreadTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			long ms = System.currentTimeMillis();
			lastDeltaMs = ms - myLastMs;
			myLastMs = ms;
			onTick.dispatch(null);
		}
	};

	public Ticker() {
		// Taken at construction, so the ticker must be created on the thread whose ticks it
		// follows.
		myThreadController = RsThreadManager.getCurrentThreadController();
	}

	public void dispose() {
		setPlay(false);
		// Listeners are removed too, so playing a disposed ticker again notifies no one.
		onTick.removeAll();
	}

	/**
	 * The first tick after play measures its delta from the moment play started.
	 */
	public void setPlay(boolean value) {
		// A repeated setPlay(true) neither resets the delta base nor adds the listener again.
		if (myIsPlay == value) return;
		myIsPlay = value;
		Signal threadTick = myThreadController.getOnTickSignal();
		if (value) {
			myLastMs = System.currentTimeMillis();
			threadTick.add(onThreadTick);
		} else {
			threadTick.remove(onThreadTick);
		}
	}

}
