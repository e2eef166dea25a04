package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * The horse has stopped: the head clip starts.
 */
class HeadSubScriptFinish implements Script.Callback {
	final HorseHeadScript script;

	HeadSubScriptFinish(HorseHeadScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		// The head clip starts only if the script was not cancelled in the meantime.
		if (script.isRunning()) script.startTrack();
	}
}
