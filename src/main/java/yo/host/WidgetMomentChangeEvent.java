package yo.host;

import rs.lib.event.Event;
import rs.lib.time.Moment;

/**
 * The widget selection has changed: the location and moment chosen.
 */
public class WidgetMomentChangeEvent extends Event {
	public String locationId;
	public Moment moment;

	public WidgetMomentChangeEvent(String locationId, Moment moment) {
		// Dispatched as a CHANGE event.
		super(Event.CHANGE);
		this.locationId = locationId;
		this.moment = moment;
	}
}
