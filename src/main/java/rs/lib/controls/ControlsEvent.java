package rs.lib.controls;

import rs.lib.event.Event;

/**
 * Event of a control, carrying a value such as an action id.
 */
public class ControlsEvent extends Event {
	public Object data;

	public ControlsEvent(String type, Object data) {
		super(type);
		this.data = data;
	}
}
