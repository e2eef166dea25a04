package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * The start clip has played to its end: the start step is over.
 */
class StartTrackFinish implements Script.Callback {
	final HorseStartScript script;

	StartTrackFinish(HorseStartScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script track) {
		// The start step ends with its clip, not with the timer.
		if (script.isRunning()) script.finish();
	}
}
