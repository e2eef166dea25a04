package rs.lib.event;

/**
 * A tick of {@link rs.lib.util.Timer}; its target is the timer.
 */
public class TimerEvent extends Event {

	public static final String TICK = "tick";

	public TimerEvent(Object timer) {
		super(TICK);
		// Listeners reach the ticking timer through the event target.
		setTarget(timer);
	}
}
