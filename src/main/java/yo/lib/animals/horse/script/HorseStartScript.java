/*
 * Starts the horse walking. If a leg is already forward, it finishes at once. Otherwise it plays
 * the start-walk clip for the current head position and myFirstLeg, and runs a 33 ms timer with a
 * per-millisecond shift myDx. An uncancelled finish sets the horse's firstLeg, which other scripts
 * read as "walking", and calls controlPoint(). A cancelled start leaves firstLeg untouched.
 */
package yo.lib.animals.horse.script;

import rs.lib.D;
import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackScript;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

public class HorseStartScript extends HorseScript {

	public HorseStartScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		if (getHorse().firstLeg != null) finish(); else {
			// Any direction other than "left" goes right; e.g. "left" with bodyScale 0.5 gives -10
			// × 0.5 = -5.
			float dx = getHorse().getDirection() == "left" ? -10 : 10;
			dx *= (getHorse().bodyScale);
			
			String trackName;
			if (getHorse().headDown) trackName = myFirstLeg == "left" ? Horse.START_WALK_HEAD_DOWN_LEFT : Horse.START_WALK_HEAD_DOWN_RIGHT;
			else trackName = myFirstLeg == "left" ? Horse.START_WALK_LEFT : Horse.START_WALK_RIGHT;
			
			MovieClipPlayer mcp = getHorse().getTrackStack().selectTrackByName(trackName);
			myTrackScript = new TrackScript(mcp);
			myTrackScript.onFinishCallback = onTrackScriptFinish;
			myTrackScript.setPlay(isPlay());
			myTrackScript.start();

			myTimer = new Timer(33);
			// dx is a speed in pixels a second (Horse.PIXELS_PER_METER to the metre); myDx is per
			// millisecond, slowed by D.slowFactor.
			myDx = dx / 1000f / D.slowFactor;

			myTimer.onTick.add(tick);
			
			validateTimer();
		
		}
	}

	@Override
	protected void doPlay(boolean flag) {
		// Both the track and the timer are created together in doStart(), so this guard also keeps
		// validateTimer() off a null timer.
		if (myTrackScript != null) {
			myTrackScript.setPlay(flag);
			validateTimer();
		}
	}
	
	private void validateTimer() {
		myTimer.setPlay(myIsPlay);
	}
	
	@Override
	protected void doFinish() {
		if (myTimer != null) {
			myTimer.stop();
			myTimer.onTick.remove(tick);
			myTimer = null;
		}
		if (myTrackScript != null) myTrackScript.cancel();
		
		// A cancelled start does not set firstLeg, so no stop is needed afterwards.
		if (!this.isCancelled()) {
			getHorse().firstLeg = myFirstLeg;
			getHorse().controlPoint();
		}
	}
	
	private String myFirstLeg = "left";
	

	private TrackScript myTrackScript;
	
	float myDx = 1;
	
	private EventListener tick = new StartTick(this);
	private Timer myTimer;
	private Script.Callback onTrackScriptFinish = new StartTrackFinish(this);

}
