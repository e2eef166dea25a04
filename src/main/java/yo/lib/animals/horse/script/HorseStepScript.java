/*
 * Plays the horse's walk track one leg at a time. doStart picks the walk or head-down walk track,
 * sets its frame range for the current leading leg, sets the fps and hooks handleClipEnd. At each
 * clip end the leading leg flips, nextLeg is queued to load the other leg's frames, the horse's
 * controlPoint runs, onStep is told, and play resumes until the step count runs out. myTrack is
 * shared by the callbacks, doPlay and doCancel, and stays null until doStart has run.
 */
package yo.lib.animals.horse.script;

import rs.lib.D;
import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackStack;
import rs.lib.script.Script;

import yo.lib.animals.horse.Horse;

public class HorseStepScript extends HorseScript {
	private MovieClipPlayer myTrack;

	public Script.Callback onStep;

	private MovieClipPlayer.Callback handleClipEnd = new MovieClipPlayer.Callback() {
		public void onEvent(MovieClipPlayer track) {
			Horse horse = getHorse();
			// The leg is flipped before nextLeg is queued, so updateTrackForFirstLeg reads the new
			// leg when it runs.
			horse.firstLeg = horse.firstLeg == "left" ? "right" : "left";
			// The player shows the old end frame after this callback returns, so the next leg's
			// frames are set on the next event, as TrackScript restarts.
			track.getMc().getThreadController().queueEvent(nextLeg);
		
			horse.controlPoint();
		
			if (!myIsRunning) return;
			
			if (onStep != null)	{
				onStep.onEvent(HorseStepScript.this);
			}
			
			// onStep may end this script, for example through HorseWalkScript's target check, so
			// the running flag is checked again before play resumes.
			if (!myIsRunning) return;

			// A count of -1 means walk endlessly; only a positive count is ever counted down.
			boolean endlessly = myStepCount == -1;
			if (endlessly) {
				track.setPlay(true);
			}
			else {
				myStepCount--;
				// With a count of 2, the first clip end leaves 1 and play resumes; the second
				// leaves 0 and the script finishes without restarting the track.
				if (myStepCount != 0) track.setPlay(true);
				else finish();
			}
		}
	};

	private Runnable nextLeg = new Runnable() {
		public void run() {
			if (myIsRunning) updateTrackForFirstLeg(myTrack);
		}
	};

	int myStepCount = -1;

	private int myFps = 25;

	public HorseStepScript(Horse horse) {
		super(horse);
	}

	protected void doStart() {
		Horse horse = getHorse();
		
		if (horse.isDisposed()) throw new RuntimeException("disposed, horse.script=" + horse.getScript());
		
		TrackStack ts = horse.getTrackStack();
		
		// A count of zero would finish before any step, so it is logged and the script ends at
		// once.
		if (myStepCount == 0) {
			D.severe("HorseStepScript.doStart(), unexpected step count=" + myStepCount);
			finish();
			return;
		}

		MovieClipPlayer track = ts.selectTrackByName(horse.headDown ? "walk_head_down" : "walk");

		updateTrackForFirstLeg(track);
		// The fps is divided by the slow factor and truncated, e.g. 25 at a factor of 2 gives 12.
		track.setFps((int) (myFps / D.slowFactor));
		track.onClipEnd = handleClipEnd;
		track.setPlay(isPlay());

		myTrack = track;
	}

	final void updateTrackForFirstLeg(MovieClipPlayer track) {
		Horse horse = getHorse();
		// Only roles 0 and 1 get a frame range; for any other role the track keeps its previous
		// range. For role 0 the clip is split in half: with 33 frames floor(16.5) is 16, so the
		// left leg plays frames 2 to 16 and the right leg starts at 17 with end frame -1.
		int frameCount = horse.headDown ? 81 : 33;

		if (horse.firstLeg == "left") {
			if (horse.getRole() == 0) {
				track.setStartFrame(2);
				track.setEndFrame((int) Math.floor(frameCount / 2.0f));
			}
			else if (horse.getRole() == 1) {
				if (horse.headDown) {
					track.setStartFrame(1);
					track.setEndFrame(52);
				}
				else {
					track.setStartFrame(2);
					track.setEndFrame(23);
				}
			}
		}
		else {
			if (horse.getRole() == 0) {
				track.setStartFrame((int) (Math.floor(frameCount / 2.0f) + 1));
				track.setEndFrame(-1);
			}
			else if (horse.getRole() == 1) {
				if (horse.headDown) {
					track.setStartFrame(52);
					track.setEndFrame(-1);
				}
				else {
					track.setStartFrame(24);
					track.setEndFrame(-1);
				}
			}
		}
		
	}

	protected void doPlay(boolean play) {
		// The guard keeps play calls off myTrack before doStart has set it.
		if (myIsRunning) myTrack.setPlay(play);
	}

	protected void doCancel() {
		myTrack.setPlay(false);
	}

	public void setStepCount(int v) {
		myStepCount = v;
	}

	public void setFps(int v) {
		myFps = v;
	}
	
	public MovieClipPlayer getTrack() {
		return myTrack;
	}

}
