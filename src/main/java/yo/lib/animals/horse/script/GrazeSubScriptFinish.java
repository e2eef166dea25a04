package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * The head is down and a leg leads: the graze clip starts.
 */
class GrazeSubScriptFinish implements Script.Callback {
	final HorseGrazeScript script;

	GrazeSubScriptFinish(HorseGrazeScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		// A cancelled graze script does not start its clip.
		if (script.isRunning()) script.startTrack();
	}
}
