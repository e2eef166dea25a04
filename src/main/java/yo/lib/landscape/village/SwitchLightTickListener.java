/*
 * Each timer tick rechecks window-light visibility, then restarts the timer with a new random
 * one-to-three-minute delay.
 */
package yo.lib.landscape.village;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class SwitchLightTickListener implements EventListener {

	SwitchLightTickListener(HousePart part) {
		this.part = part;
	}

	public void onEvent(Event e) {
		this.part.updateWindowLights();
		this.part.randomizeSwitchLightTimer();
	}

	final HousePart part;
}
