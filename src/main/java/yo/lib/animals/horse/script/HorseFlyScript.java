/*
 * Makes the horse fly. doStart() first stops any walk and turns the head through a sub-script when
 * needed. fly() then hooks a 33 ms timer and the horse's control points. wingsFlap() sets myYSpeed
 * and asks for a run. run() and stop() start either the start-and-step sequence or the
 * stop-and-idle sequence, and myRun records which one is current. A request made mid-animation
 * waits for controlPoint(), which applies a pending stop before a pending run.
 */
package yo.lib.animals.horse.script;

import rs.lib.display.TrackScript;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

public class HorseFlyScript extends HorseScript {
	public String headDirection = null;

	public HorseFlyScript(Horse horse) {
		super(horse);
	}
	
	private final static float GRAVITY_A = 9.8f;
	
	float myYSpeed = -2;
	float myGroundY = 0;
	boolean myStopRequest = false;
	private boolean myRunRequest = false;
	private boolean myFly = false;
	boolean myRun = false;
	
	public void setGroundY(float groundY) {
		myGroundY = groundY;
	}

	@Override
	protected void doStart() {
		SequenceScript s = new SequenceScript();
		if (getHorse().firstLeg != null) {
			s.add(new HorseStopScript(getHorse()));
		}
		if (headDirection != null && getHorse().headDown != (headDirection == "down")) {
			HorseHeadScript hs = new HorseHeadScript(getHorse()); //head
			hs.direction = headDirection;
			s.add(hs);			
		}
		// With nothing to stop or turn, flight starts at once; otherwise onSubScriptFinish gets
		// the sequence's end.
		if (s.getLength() != 0) runSubScript(s, onSubScriptFinish);
		else fly();
	}
	
	final void fly() {
		
		myTimer.onTick.add(tick);
		validateTimer();
		// myLastTimer is reset here and again on every resume in doPlay(true).
		myLastTimer = System.currentTimeMillis();
		getHorse().onControlPoint.add(onControlPoint);
		myFly = true;
		run();
		
	}
	@Override
	protected void doFinish() {
		getHorse().onControlPoint.remove(onControlPoint);
		myTimer.onTick.remove(tick);
		myTimer.stop();
		myTimer = null;
	}
	
	private Script.Callback onSubScriptFinish = new FlySubScriptFinish(this);
	
	private EventListener onControlPoint = new FlyControlPoint(this);

	
	
	private EventListener tick = new FlyTick(this);
	private Timer myTimer = new Timer(33);
	
	@Override
	protected void doPlay(boolean flag) {
		if (flag) myLastTimer = System.currentTimeMillis();
		validateTimer();
	}
	
	final void controlPoint() {
		if (myStopRequest) {
			myStopRequest = false;
			stop();
		}
		if (myRunRequest) {
			myRunRequest = false;
			run();	//resume
		}
	}
	private void validateTimer() {
		myTimer.setPlay(myIsPlay);
	}
	
	long myLastTimer;
	
	public void wingsFlap() {
		// Flaps before fly() has run are ignored.
		if (!myFly) return;
		
		myYSpeed = -5;
		
		if (!myRun) {
			myRunRequest = true;
			// The run starts at once only if the actor is idle; otherwise it waits for the next
			// control point.
			if (myActor.isIdle()) controlPoint();
		}
	}
	
	
	
	private void run () {
		if (!myRun) {
			SequenceScript s = new SequenceScript();
			HorseStartScript sss = new HorseStartScript(getHorse());
			s.add(sss);
			HorseStepScript sss2 = new HorseStepScript(getHorse());
			sss2.setFps(100);
			// A step count of -1 is passed for the walk, at 100 fps, after the start clip; myRun
			// is set before the sequence runs.
			sss2.setStepCount(-1);

			s.add(sss2);
			myRun = true;
			runSubScript(s);
		}
	}
	private void stop () {
		if (myRun) {
			SequenceScript s = new SequenceScript();
			TrackScript ss = getHorse().createStopTrackScript();
			// firstLeg is cleared only when the stop track completes, so a cancelled stop keeps
			// the leg that is forward.
			ss.onFinishCallback = onStopTrackFinish;
			s.add(ss);
			s.add(new HorseStandIdleScript(getHorse()));
			myRun = false;
			runSubScript(s);
		}
	}
	
	private Script.Callback onStopTrackFinish = new Script.Callback () {

		@Override
		public void onEvent(Script item) {
			if (item.isComplete()) getHorse().firstLeg = null;
		}

	};
}
