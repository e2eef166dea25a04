package rs.lib.ui;

import rs.lib.event.Event;

/**
 * One step of an inertia scroll: driveX is how far to move, in pixels; scrollX, how far a swipe
 * controller's content is now scrolled.
 */
public class InertiaScrollHelperEvent extends Event {
	public float driveX;
	/**
	 * Left at 0 by the constructor; whoever scrolls the content fills it in.
	 */
	public float scrollX;

	public InertiaScrollHelperEvent(String type, float driveX) {
		super(type);
		this.driveX = driveX;
	}
}
