/*
 * Fires when the start period is over. It makes the next smoke change smooth and rechecks whether
 * smoke should run.
 */
package yo.lib.landscape.village;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class ProgramStartOverListener implements EventListener {
	ProgramStartOverListener(HouseSmoke smoke) {
		this.smoke = smoke;
	}

	public void onEvent(Event e) {
		this.smoke.mySmoothSwitch = true;
		this.smoke.validateLife();
	}

	final HouseSmoke smoke;
}
