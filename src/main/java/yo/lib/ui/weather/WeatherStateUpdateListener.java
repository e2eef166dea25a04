/*
 * Refreshes the given WeatherStatePanel by calling its update on every event; the panel uses it
 * for load-task finish events.
 */
package yo.lib.ui.weather;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class WeatherStateUpdateListener implements EventListener {
	final WeatherStatePanel panel;

	WeatherStateUpdateListener(WeatherStatePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onEvent(Event e) {
		panel.update();
	}
}
