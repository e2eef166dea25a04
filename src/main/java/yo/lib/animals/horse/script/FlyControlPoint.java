package yo.lib.animals.horse.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Passes the horse's control points to the flight, which switches between running and standing
 * only there.
 */
class FlyControlPoint implements EventListener {
	final HorseFlyScript script;

	FlyControlPoint(HorseFlyScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Event e) {
		// The running check drops control points that arrive after the flight has ended.
		if (script.isRunning()) script.controlPoint();
	}
}
