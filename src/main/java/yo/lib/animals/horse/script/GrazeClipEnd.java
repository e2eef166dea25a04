package yo.lib.animals.horse.script;

import rs.lib.display.MovieClipPlayer;

/**
 * Each end of the graze clip is a control point; once the grazing time is up it also ends the
 * script.
 */
class GrazeClipEnd implements MovieClipPlayer.Callback {
	final HorseGrazeScript script;

	GrazeClipEnd(HorseGrazeScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(MovieClipPlayer player) {
		// Runs at every clip end, whether or not the grazing time is up.
		script.getHorse().controlPoint();
		// The control point may have started another script, which cancels this one.
		if (script.isRunning() && script.myIsLifeOver) script.finish();
	}
}
