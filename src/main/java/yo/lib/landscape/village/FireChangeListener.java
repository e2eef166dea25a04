/*
 * Sets smooth switching only if the moment is live when the fire schedule changes state, then
 * rechecks whether smoke should run.
 */
package yo.lib.landscape.village;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class FireChangeListener implements EventListener {

	FireChangeListener(HouseSmoke smoke) {
		this.smoke = smoke;
	}

	public void onEvent(Event e) {
		this.smoke.mySmoothSwitch = this.smoke.stageModel.moment.isLive();
		this.smoke.validateLife();
	}

	final HouseSmoke smoke;
}
