package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * After a walk the horse grazes again.
 */
class BrowseGoFinish implements Script.Callback {
	final HorseBrowseScriptAlpha script;

	BrowseGoFinish(HorseBrowseScriptAlpha script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script subScript) {
		// A cancelled browse script ignores sub-scripts that finish late.
		if (script.isRunning()) script.graze();
	}
}
