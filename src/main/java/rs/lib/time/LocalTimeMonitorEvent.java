package rs.lib.time;

import rs.lib.event.Event;

/**
 * A state that begins at the given local real hour, see LocalTimeMonitor.
 */
public class LocalTimeMonitorEvent extends Event {

	/**
	 * Compared by reference; sorts after other events of the same hour.
	 */
	public static final String TRANSITION = "transition";

	public float realHour;
	/**
	 * Use the TRANSITION constant itself, not an equal string, since it is compared by reference.
	 */
	public String state;

	public LocalTimeMonitorEvent(float realHour, String state) {
		super(Event.CHANGE);
		this.realHour = realHour;
		this.state = state;
	}

}
