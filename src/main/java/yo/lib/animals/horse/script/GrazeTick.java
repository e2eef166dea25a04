package yo.lib.animals.horse.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * The grazing time is up. The script ends at the next clip end, so the clip is never cut.
 */
class GrazeTick implements EventListener {
	final HorseGrazeScript script;

	GrazeTick(HorseGrazeScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Event e) {
		// Only sets the flag; GrazeClipEnd finishes the script at the next clip end.
		script.myIsLifeOver = true;
	}
}
