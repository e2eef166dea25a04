package yo.lib.animals.horse.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

/**
 * Moves the horse forward by one timer period of the start step.
 */
class StartTick implements EventListener {
	final HorseStartScript script;

	StartTick(HorseStartScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Event e) {
		// myDx is per millisecond and already carries the direction sign.
		long delay = ((Timer)e.getTarget()).getDelay();
		Horse horse = script.getHorse();
		horse.setX(horse.getX() + script.myDx * delay);
	}
}
