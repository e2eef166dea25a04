package yo.host;

import rs.lib.event.Signal;
import rs.lib.time.Moment;

/**
 * The location and moment last chosen in a widget or the wallpaper, shared so that the others
 * follow it. Used on the main thread.
 */
public class WidgetSelectionController {
	/**
	 * Dispatches a WidgetMomentChangeEvent.
	 */
	public Signal onSelectionChange = new Signal();

	private String myLocationId;

	public String getLocationId() {
		return myLocationId;
	}

	/**
	 * The moment is copied, as listeners apply it later on their own threads.
	 */
	public void setSelection(String locationId, Moment moment) {
		// Stored before the dispatch, so listeners see the new id through getLocationId().
		myLocationId = locationId;
		Moment copy = new Moment();
		copy.assign(moment);
		onSelectionChange.dispatch(new WidgetMomentChangeEvent(locationId, copy));
	}
}
