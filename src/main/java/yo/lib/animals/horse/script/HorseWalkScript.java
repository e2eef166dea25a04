/*
 * Walks the horse sideways, optionally until it passes a target x. doStart decides whether a turn
 * is needed, either because the requested direction differs or because the target lies behind. It
 * then queues HorseTurnScript and HorseStartScript, or only HorseStartScript when no leg is set.
 * startTrack then runs one reused HorseStepScript for the leg animation and a 33 ms timer that
 * moves the horse. After each step the target is checked. A walk with a step count ends when the
 * step script finishes by itself.
 */
package yo.lib.animals.horse.script;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

public class HorseWalkScript extends HorseScript {
	private Timer myTimer;

	private Script.Callback onSubScriptFinish = new Script.Callback() {
		public void onEvent(Script script) {
			if (myIsRunning) startTrack();
		}
	};

	private Script.Callback handleStep = new Script.Callback() {
		public void onEvent(Script script) {
			if (!myIsRunning) return;
			checkTargetX();
		}
	};

	private EventListener tick = new EventListener() {
		public void onEvent(Event event) {
			Horse horse = getHorse();

			// myDx already carries the direction sign
			float dx = myDx * myTimer.getDelay();

			float newX = horse.getX() + dx;

			horse.setX(newX);
		}
	};

	private Script.Callback onTrackScriptFinish = new Script.Callback() {
		public void onEvent(Script script) {
			if (myIsRunning) {
				// A step script cancelled by doFinish does not finish the walk a second time.
				if (myTrackScript.isCancelled() == false) finish();
			}
		}
	};

	public String direction = null;

	float myDx = 1;

	/**
	 * NaN means no target, so the walk ends only through the step count or a cancel.
	 */
	private float myTargetX = Float.NaN;

	HorseStepScript myTrackScript;

	public HorseWalkScript(Horse horse) {
		super(horse);
		myTrackScript = new HorseStepScript(getHorse());
	}

	protected void doStart() {
		SequenceScript seq = new SequenceScript();

		Horse horse = getHorse();
		// A null direction keeps the current one unless the target lies behind the horse.
		boolean turn = direction != null && horse.getDirection() != direction;

		if (turn == false) {
			boolean mustTurn = false;

			if (Float.isNaN(myTargetX) == false) {
				if (horse.getDirection() == "right" && myTargetX < horse.getX()) mustTurn = true;
				else if (horse.getDirection() == "left" && myTargetX > horse.getX()) mustTurn = true;
			}

			if (mustTurn == true) {
				turn = true;
			}
		}

		if (turn == true) {
			HorseTurnScript turnScript = new HorseTurnScript(getHorse());
			seq.add(turnScript);
			
			HorseStartScript startScript = new HorseStartScript(getHorse());
			seq.add(startScript);
		}
		else if (getHorse().firstLeg == null) {
			HorseStartScript startScript = new HorseStartScript(horse);
			seq.add(startScript);
		}

		if (seq.getLength() != 0) runSubScript(seq, onSubScriptFinish);
		else startTrack();
	}

	final void startTrack() {
		Horse horse = getHorse();

		float xSpeed = 22;
		if (horse.getRole() == 1) {
			xSpeed = 15;
		}
		if (horse.headDown) {
			// A lowered head overrides the role speed. The speed, in pixels a second, is then
			// scaled by bodyScale, e.g. role 1 at scale 2 moves 30 a second.
			xSpeed = 4;
		}
		// The sign is applied before scaling, so bodyScale changes only the size of the speed.
		if (horse.getDirection() == "left") xSpeed = -xSpeed;

		xSpeed *= horse.bodyScale;

		myTrackScript.onFinishCallback = onTrackScriptFinish;
		myTrackScript.onStep = handleStep;
		myTrackScript.setPlay(isPlay());
		myTrackScript.start();

		myTimer = new Timer(33);
		// With 22 a second, scale 1 and slow factor 1, myDx is 0.022, about 0.73 per 33 ms tick.
		myDx = xSpeed / 1000f / D.slowFactor;
		myTimer.onTick.add(tick);
		validateTimer();
	}

	/**
	 * This is checked only after each step, so the horse can pass the target by up to one step's
	 * travel before finishing. The comparisons are strict, so standing exactly on the target does
	 * not finish the walk.
	 */
	final void checkTargetX() {
		if (!Float.isNaN(myTargetX)) {
			Horse horse = getHorse();
			if (horse.getDirection() == "left") {
				if (horse.getX() < myTargetX) {
					finish();
				}
			}
			else {
				if (horse.getX() > myTargetX) {
					finish();
				}
			}
		}
	}

	protected void doPlay(boolean play) {
		// The timer exists only after startTrack, so play changes are ignored while the turn and
		// start sequence runs.
		if (myTrackScript.isRunning()) {
			myTrackScript.setPlay(play);
			validateTimer();
		}
	}

	private void validateTimer() {
		myTimer.setPlay(myIsPlay);
	}

	protected void doFinish() {
		if (myTimer != null) {
			myTimer.onTick.remove(tick);
			myTimer.stop();
			myTimer = null;
		}
		// The step script is created in the constructor and reused, so it is cancelled only if it
		// is still running.
		if (myTrackScript.isRunning()) {
			myTrackScript.cancel();
		}
	}

	public void setStepCount(int v) {
		myTrackScript.setStepCount(v);
	}

	public void setTargetX(float v) {
		myTargetX = v;
	}

	public void setTargetScreenX(float v) {
		// A screen x is divided by the actor's z scale to get the horse's x.
		float x = v / myActor.getZScale();
		setTargetX(x);
	}

}
