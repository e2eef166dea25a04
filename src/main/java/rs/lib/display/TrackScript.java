package rs.lib.display;

import rs.lib.script.Script;

/**
 * Plays a MovieClipPlayer track from its start to its end frame (or back, when the track is not
 * forward) and finishes; with a repeat count it plays that many times, -1 meaning forever.
 */
public class TrackScript extends Script {
	/**
	 * Told at every end of the track, before a repeat starts.
	 */
	public MovieClipPlayer.Callback onClipEnd;

	private final MovieClipPlayer myTrack;
	/**
	 * One play by default. Zero also plays once, as the count is only checked at a track end.
	 */
	private int myRepeatCount = 1;
	private int myRepeatsLeft;

	private MovieClipPlayer.Callback handleClipEnd = new MovieClipPlayer.Callback() {
		public void onEvent(MovieClipPlayer player) {
			if (onClipEnd != null) onClipEnd.onEvent(player);
			// The onClipEnd listener may have finished this script, and then no repeat starts.
			if (!myIsRunning) return;
			if (myRepeatsLeft != -1) {
				myRepeatsLeft--;
				if (myRepeatsLeft <= 0) {
					finish();
					return;
				}
			}
			// The player moves to the end frame after this callback returns, so the track is
			// paused and rewound on the next event instead.
			myTrack.setPlay(false);
			myTrack.getMc().getThreadController().queueEvent(restart);
		}
	};

	private Runnable restart = new Runnable() {
		@Override
		public void run() {
			if (!myIsRunning) return;
			goToFirstFrame();
			// Keeps the script's play state, so a repeat that comes while the script is paused
			// stays paused.
			myTrack.setPlay(isPlay());
		}
	};

	public TrackScript(MovieClipPlayer track) {
		myTrack = track;
	}

	public void setRepeatCount(int value) {
		myRepeatCount = value;
	}

	@Override
	protected void doStart() {
		// Reset on every start, so a restarted script plays the full count again.
		myRepeatsLeft = myRepeatCount;
		// The repeats are run by this script, not by the player's own looping.
		myTrack.setInfinitePlay(false);
		myTrack.setRewind(!myTrack.isForward());
		goToFirstFrame();
		myTrack.onClipEnd = handleClipEnd;
		myTrack.setPlay(isPlay());
	}

	@Override
	protected void doPlay(boolean value) {
		// Before the script has started or after it has finished, the track is left alone.
		if (myIsRunning) myTrack.setPlay(value);
	}

	@Override
	protected void doFinish() {
		myTrack.setPlay(false);
		// Unhooks only its own callback, so one set by another owner is left in place.
		if (myTrack.onClipEnd == handleClipEnd) myTrack.onClipEnd = null;
	}

	private void goToFirstFrame() {
		if (myTrack.isForward()) {
			myTrack.gotoStartFrame();
		} else {
			myTrack.gotoEndFrame();
		}
	}
}
