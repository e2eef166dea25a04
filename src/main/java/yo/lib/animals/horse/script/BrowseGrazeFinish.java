package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * After grazing the horse mostly moves on a few steps with its head down, sometimes walks off
 * further with its head up, and now and then turns round.
 */
class BrowseGrazeFinish implements Script.Callback {
	final HorseBrowseScriptAlpha script;

	BrowseGrazeFinish(HorseBrowseScriptAlpha script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		if (!script.isRunning()) return;
		// Below 0.1 the horse turns (10%), from 0.1 to 0.8 it goes with true (70%), and the rest
		// with false (20%).
		double r = Math.random();
		if (r < 0.1) script.turn();
		else script.go(r < 0.8);
	}
}
