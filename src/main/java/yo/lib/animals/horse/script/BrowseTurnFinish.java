package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * After turning round the horse walks a few steps the new way, head down.
 */
class BrowseTurnFinish implements Script.Callback {
	final HorseBrowseScriptAlpha script;

	BrowseTurnFinish(HorseBrowseScriptAlpha script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		// The guard keeps a cancelled script from moving the horse on.
		if (script.isRunning()) script.go(true);
	}
}
