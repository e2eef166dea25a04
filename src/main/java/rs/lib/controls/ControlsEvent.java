package rs.lib.controls;

import rs.lib.event.Event;

/**
 * Event of a control, carrying a value such as an action id.
 */
public class ControlsEvent extends Event {
	public ControlsEvent(String type, Object data) {
		super(type);
		this.data = data;
	}
}
