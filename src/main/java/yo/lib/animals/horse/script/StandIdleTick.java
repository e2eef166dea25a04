/*
 * Ends the stand-idle script when its idle-delay timer ticks, unless the script has already
 * stopped running.
 */
package yo.lib.animals.horse.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * The idle delay has passed.
 */
class StandIdleTick implements EventListener {
	final HorseStandIdleScript script;

	StandIdleTick(HorseStandIdleScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Event e) {
		if (script.isRunning()) script.finish();
	}
}
