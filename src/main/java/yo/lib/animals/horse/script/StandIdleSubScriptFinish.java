package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * The horse has stopped and turned its head as asked: idling begins.
 */
class StandIdleSubScriptFinish implements Script.Callback {
	final HorseStandIdleScript script;

	StandIdleSubScriptFinish(HorseStandIdleScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		// Idling begins only after the stop and head turn are done, and only while the script
		// still runs.
		if (script.isRunning()) script.startIdle();
	}
}
