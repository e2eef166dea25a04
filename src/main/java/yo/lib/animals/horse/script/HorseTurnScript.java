/*
 * Turns the horse around. It first runs a sequence that either raises a lowered head or, if a leg
 * is in stride, stops the horse. It then plays the "turn" track through a TrackScript. When that
 * track script finishes, the head_down track is rewound, the direction flips and the script
 * finishes. If there is nothing to prepare, the turn track starts directly.
 */
package yo.lib.animals.horse.script;

import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackScript;
import rs.lib.display.TrackStack;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;

import yo.lib.animals.horse.Horse;

public class HorseTurnScript extends HorseScript {
	private TrackScript myTrackScript;

	private Script.Callback onSubScriptFinish = new Script.Callback() {
		public void onEvent(Script script) {
			// The sequence may end after this script was cancelled; in that case the turn track is
			// not started.
			if (!myIsRunning) return;
			startTrack();
		}
	};

	private Script.Callback onTrackScriptFinish = new Script.Callback() {
		public void onEvent(Script script) {
			if (myIsRunning) {
				Horse horse = getHorse();
				MovieClipPlayer track1 = horse.getTrackStack().selectTrackByName("head_down");
				track1.gotoStartFrame();
				// The direction flips only once the turn track has finished, not when it starts.
				horse.setDirection(horse.getDirection() == "left" ? "right" : "left");
				finish();
			}
		}
	};

	public HorseTurnScript(Horse horse) {
		super(horse);
	}

	protected void doStart() {
		SequenceScript seq = new SequenceScript();

		Horse horse = getHorse();
		
		// A lowered head only gets raised here; no stop script is added even if a leg is set.
		if (horse.headDown) {
			HorseHeadScript headScript = new HorseHeadScript(getHorse());
			headScript.direction = "up";
			seq.add(headScript);
		}
		else {
			if (horse.firstLeg != null) {
				HorseStopScript stopScript = new HorseStopScript(horse);
				seq.add(stopScript);
			}
		}

		if (seq.getLength() != 0) runSubScript(seq, onSubScriptFinish);
		else startTrack();
	}

	protected void doFinish() {
		if (myTrackScript != null) {
			myTrackScript.cancel();
			myTrackScript = null;
		}
		// controlPoint runs on every finish here, unlike HorseStopScript, which skips it on
		// cancel.
		getHorse().controlPoint();
	}

	final void startTrack() {
		Horse horse = getHorse();
		// startTrack can run after an asynchronous sequence, when the horse may already be
		// disposed.
		if (horse.isDisposed()) throw new RuntimeException("disposed, horse.script=" + horse.getScript());
		
		TrackStack ts = horse.getTrackStack();
		
		MovieClipPlayer track = ts.getTrackByName("turn");
		ts.selectTrack(track);
		myTrackScript = new TrackScript(track);
		myTrackScript.setPlay(isPlay());
		myTrackScript.onFinishCallback = onTrackScriptFinish;
		myTrackScript.start();
	}

	protected void doPlay(boolean play) {
		if (myTrackScript != null) myTrackScript.setPlay(play);
	}

}
