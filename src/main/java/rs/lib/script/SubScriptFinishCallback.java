package rs.lib.script;

/**
 * The finish callback a script gives its sub-script. It clears the owner's sub-script and passes
 * the end on to the callback given to runSubScript, but only when the sub-script finished on its
 * own: a sub-script cancelled by its owner (owner cancel, or replaced by the next runSubScript)
 * does not report back.
 */
class SubScriptFinishCallback implements Script.Callback {
	final Script owner;

	SubScriptFinishCallback(Script owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Script script) {
		// A finish from a sub-script that has already been replaced is ignored, so it cannot clear
		// the newer one.
		if (owner.mySubScript != script) return;
		Script.Callback callback = owner.mySubScriptOnFinish;
		// Cleared before the call, so the callback may run the next sub-script.
		owner.mySubScript = null;
		owner.mySubScriptOnFinish = null;
		if (callback != null && !script.isCancelled()) callback.onEvent(script);
	}
}
