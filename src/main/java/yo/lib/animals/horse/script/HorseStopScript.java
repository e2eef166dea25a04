/*
 * Brings a walking horse to a halt. It plays the horse's stop track script while a timer slides
 * the horse sideways at a speed chosen by role and head position. It finishes when that track
 * script finishes. On a finish that was not a cancel, firstLeg is cleared and controlPoint runs.
 */
package yo.lib.animals.horse.script;

import rs.lib.D;
import rs.lib.display.TrackScript;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

public class HorseStopScript extends HorseScript {
	private Timer myTimer;

	private TrackScript myTrackScript;

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			Horse horse = getHorse();

			// myDx already carries the direction sign
			float dx = myDx * myTimer.getDelay();
			// With 25 a second and a slow factor of 1, myDx is 0.025, so each 33 ms tick moves
			// about 0.83.
			horse.setX(horse.getX() + dx);
		}
	};

	private Script.Callback onTrackScriptFinish = new Script.Callback() {
		public void onEvent(Script script) {
			if (myIsRunning) finish();
		}
	};

	float myDx = 1;

	public HorseStopScript(Horse horse) {
		super(horse);
	}

	protected void doStart() {
		// With no leading leg set, there is nothing to stop, so the script ends at once.
		if (getHorse().firstLeg == null) {
			finish();
			return;
		}

		// The default speed is 25 a second and role 1 uses 10; a lowered head gives 8 for every
		// role.
		float xSpeed = 25;

		if (getHorse().getRole() == 1) {
			xSpeed = 10;
		}
		if (getHorse().headDown) {
			if (getHorse().getRole() == 1) {
				xSpeed = 8;
			}
			else {
				xSpeed = 8;
			}
		}
		if (getHorse().getDirection() == "left") xSpeed = -xSpeed;

		myTrackScript = getHorse().createStopTrackScript();
		myTrackScript.onFinishCallback = onTrackScriptFinish;
		myTrackScript.setPlay(isPlay());
		myTrackScript.start();

		// 1000/30 is integer division, so the delay is 33 ms.
		myTimer = new Timer(1000/30);
		// xSpeed is in pixels a second; the tick moves myDx per millisecond of its delay.
		myDx = xSpeed / 1000f / D.slowFactor;
		myTimer.onTick.add(tick);
		// This starts the timer only if the script is currently set to play.
		validateTimer();
	}

	protected void doPlay(boolean play)	{
		if (myTrackScript != null)	{
			myTrackScript.setPlay(play);
			validateTimer();
		}
	}
	
	private void validateTimer()	{
		myTimer.setPlay(myIsPlay);
	}
	
	protected void doFinish()	{
		if (myTimer != null)
		{
			myTimer.stop();
			myTimer.onTick.remove(tick);
			myTimer = null;
		}
		if (myTrackScript != null)
		{
			myTrackScript.cancel();
			myTrackScript = null;
		}
		
		// A cancelled stop keeps firstLeg and skips controlPoint.
		if (isCancelled() == false)		{
			getHorse().firstLeg = null;
			getHorse().controlPoint();
		}
	}

}
