package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * The horse has stopped and set its head: the flight begins.
 */
class FlySubScriptFinish implements Script.Callback {
	final HorseFlyScript script;

	FlySubScriptFinish(HorseFlyScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		// The flight starts only if the script was not cancelled while the horse stopped.
		if (script.isRunning()) script.fly();
	}
}
