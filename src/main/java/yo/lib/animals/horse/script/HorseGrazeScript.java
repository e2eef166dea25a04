/*
 * Makes the horse graze. doStart() lowers the head and starts a walk first when needed, then loops
 * the graze clip that matches the forward leg. If setLifeDelaySec() was called with a value other
 * than -1, startTrack() also arms a one-shot timer for that many seconds. The clip-end hook and
 * the timer listener are objects built with this script. doFinish() stops the timer and cancels
 * the track.
 */
package yo.lib.animals.horse.script;

import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackScript;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

public class HorseGrazeScript extends HorseScript {
	private Timer myTimer;

	public HorseGrazeScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		SequenceScript s = new SequenceScript();
		// A raised head gets a head-down move and then a start. A lowered head with no leg forward
		// gets only a start. Otherwise grazing begins directly.
		if (!getHorse().headDown) {
			HorseHeadScript hs = new HorseHeadScript(getHorse()); //head
			hs.direction = "down";
			s.add(hs);
			s.add(new HorseStartScript(getHorse()));
		} else if (getHorse().firstLeg == null) s.add(new HorseStartScript(getHorse()));
		
		if (s.getLength() != 0) runSubScript(s, onSubScriptFinish);
		else startTrack();
	}
	
	private Script.Callback onSubScriptFinish = new GrazeSubScriptFinish(this);
	
	final void startTrack() {
		
		// Any firstLeg other than "left", null included, picks GRAZE_RIGHT.
		String trackName = getHorse().firstLeg == "left" ? Horse.GRAZE_LEFT : Horse.GRAZE_RIGHT;
		MovieClipPlayer mcp2 = getHorse().getTrackStack().selectTrackByName(trackName);
		
		myTrackScript = new TrackScript(mcp2);
		myTrackScript.setRepeatCount(-1);
		myTrackScript.onClipEnd = handleClipEnd;
		myTrackScript.setPlay(isPlay());
		myTrackScript.start();

		if (myLifeDelaySec != -1) {
			// Seconds times 1000, e.g. 3 gives 3000.
			myTimer = new Timer(myLifeDelaySec * 1000, 1);
			myTimer.onTick.add(tick);
			validateTimer();
		}

		
	}
	
	@Override
	protected void doPlay(boolean flag) {
		// Before startTrack() nothing exists to pause; startTrack() itself applies isPlay().
		if (myTrackScript != null) {
			myTrackScript.setPlay(flag);
			validateTimer();
		}
	}
	
	private MovieClipPlayer.Callback handleClipEnd = new GrazeClipEnd(this);
	private TrackScript myTrackScript;
	private EventListener tick = new GrazeTick(this);
	private void validateTimer() {
		if (myTimer != null) myTimer.setPlay(myIsPlay);
	}
	
	private long myLifeDelaySec = -1;
	public void setLifeDelaySec(long t) {
		myLifeDelaySec = t;
	}

	boolean myIsLifeOver = false;

	@Override
	protected void doFinish() {
		if (myTimer != null) {
			myTimer.stop();
			myTimer.onTick.remove(tick);
			myTimer = null;
		}
		
		if (myTrackScript != null) {
			// The clip-end hook is detached before cancel() so it no longer reaches this finished
			// script.
			myTrackScript.onClipEnd = null;
			myTrackScript.cancel();
			myTrackScript = null;
		}
	}
}
