/*
 * Rerolls which windows are lit and rebuilds the sleep schedule when the house's date-change
 * monitor reports a new day.
 */
package yo.lib.landscape.village;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class DateChangeListener implements EventListener {

	DateChangeListener(HousePart part) {
		this.part = part;
	}

	public void onEvent(Event e) {
		this.part.randomizeWindowLights();
		this.part.updateSleepMonitor();
	}

	final HousePart part;
}
