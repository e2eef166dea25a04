package rs.lib.time;

import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

/**
 * Dispatches onChange when the local calendar day of the moment changes: on a moment change, and
 * while the moment is live, just after local midnight.
 */
public class DateChangeMonitor {

	public Signal onChange = new Signal();

	private Moment myMoment;
	private long myDayCount;
	private Timer myTimer;

	private EventListener onMomentChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			validate();
		}
	};

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			validate();
		}
	};

	public DateChangeMonitor(Moment moment) {
		myMoment = moment;
		// The starting day, so construction itself dispatches nothing; only a later day change
		// does.
		myDayCount = TimeUtil.getDayCount(myMoment.requestLocalTime());
		myMoment.onChange.add(onMomentChange);

		// the delay is set by updateTimer()
		myTimer = new Timer(1000);
		myTimer.onTick.add(tick);
		updateTimer();
	}

	public void dispose() {
		myTimer.stop();
		myTimer.onTick.remove(tick);
		myMoment.onChange.remove(onMomentChange);
	}

	final void validate() {
		// Rescheduled first, so a moment change or a switch to or from live moves the midnight
		// tick too.
		updateTimer();
		long dayCount = TimeUtil.getDayCount(myMoment.requestLocalTime());
		if (myDayCount != dayCount) {
			myDayCount = dayCount;
			onChange.dispatch(new Event(Event.CHANGE));
		}
	}

	/**
	 * Live: ticks one second after the next local midnight. Otherwise the day changes only with
	 * the moment, so the timer is stopped.
	 */
	private void updateTimer() {
		myTimer.stop();
		if (!myMoment.isLive()) return;
		Date local = myMoment.requestLocalTime();
		// At 23:59:30 local, delay = 30,000 + 1000 = 31,000 ms, so the tick lands at 00:00:01.
		long delay = TimeUtil.getDateMs(local) + TimeUtil.MS_IN_DAY + 1000 - local.getTime();
		myTimer.setDelay(delay);
		myTimer.start();
	}

}
