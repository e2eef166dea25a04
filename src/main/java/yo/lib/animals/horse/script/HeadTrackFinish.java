package yo.lib.animals.horse.script;

import rs.lib.script.Script;

/**
 * The head clip has played: the head is in its new pose.
 */
class HeadTrackFinish implements Script.Callback {
	final HorseHeadScript script;

	HeadTrackFinish(HorseHeadScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Script track) {
		// Only a running script is finished; a cancelled one is left as it is.
		if (script.isRunning()) script.finish();
	}
}
