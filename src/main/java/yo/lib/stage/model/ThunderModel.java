package yo.lib.stage.model;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.RandomUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.stage.sky.lightening.Bolt;
import yo.lib.stage.sky.lightening.BoltBox;

/**
 * Lightning of a thunderstorm. While the moment's weather has a thunderstorm and the stage plays,
 * a bolt strikes after a random pause and flashes a few times. Events of onStart, onFlashStart,
 * onFlashEnd and onFinish have the Bolt as their target. Every flash start and end makes the
 * stage recompute its light and air, which read isFlash() and findFlashCoverAlpha().
 */
public class ThunderModel {
	private static final float MIN_PAUSE_MS = 4000;
	private static final float MAX_PAUSE_MS = 20000;

	public Signal onStart = new Signal();
	public Signal onFlashStart = new Signal();
	public Signal onFlashEnd = new Signal();
	public Signal onFinish = new Signal();

	private YoStageModel myModel;
	private BoltBox myBoltBox = new BoltBox();
	private Bolt myBolt = null;
	private int myFlashIndex = 0;
	private boolean myIsFlash = false;
	private boolean myIsStorm = false;
	private boolean myIsPlay = false;

	/**
	 * One timer drives the pauses between bolts and the steps of a bolt; each tick schedules the
	 * next one.
	 */
	private Timer myTimer;

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			step();
		}
	};

	public ThunderModel(YoStageModel model) {
		myModel = model;
		// This delay is never used: schedule() sets a new one before every start.
		myTimer = new Timer(1000);
		myTimer.onTick.add(tick);
	}

	public void dispose() {
		myTimer.stop();
		// With the listener removed, later ticks no longer reach this model.
		myTimer.onTick.remove(tick);
	}

	/**
	 * The delta may be null; the thunderstorm is read from the weather anyway.
	 */
	void onMomentModelChange(MomentModelDelta delta) {
		myIsStorm = myModel.getWeather().sky.thunderstorm.have();
		update();
	}

	public void setPlay(boolean value) {
		if (myIsPlay != value) {
			myIsPlay = value;
			update();
		}
	}

	public boolean isFlash() {
		return myIsFlash;
	}

	/**
	 * Whiteness of the current flash, 0 to 1; 0 when there is no flash.
	 */
	public float findFlashCoverAlpha() {
		if (!myIsFlash) return 0;
		return myBolt.getFlashAlpha(myFlashIndex);
	}

	/**
	 * A stopped storm (or a pause) ends the running bolt at once, so no flash is left on.
	 */
	private void update() {
		boolean run = myIsStorm && myIsPlay;
		if (run) {
			// A running timer already has the next step queued; starting again would push back
			// that bolt or flash.
			if (!myTimer.isRunning()) schedule(RandomUtil.range2(MIN_PAUSE_MS, MAX_PAUSE_MS));
		}
		else {
			myTimer.stop();
			// finishBolt also ends a lit flash and sends onFinish, so no picture is left shown.
			if (myBolt != null) finishBolt();
		}
	}

	private void step() {
		// Steps: no bolt starts one with its first flash; a lit flash ends and plans the next
		// flash or the pause; an unlit one flashes again.
		if (myBolt == null) {
			myBolt = myBoltBox.createBolt();
			myFlashIndex = 0;
			dispatch(onStart, myBolt);
			startFlash();
		}
		else if (myIsFlash) {
			endFlash();
			// myFlashIndex counts the flashes started, so a count of 3 gives flashes 1 to 3, then
			// a 4 to 20 s pause.
			if (myFlashIndex < myBolt.getFlashCount()) schedule(RandomUtil.range2(60, 250));
			else {
				finishBolt();
				schedule(RandomUtil.range2(MIN_PAUSE_MS, MAX_PAUSE_MS));
			}
		}
		else startFlash();
	}

	private void startFlash() {
		// Incremented first, so the first flash is index 1, as getFlashAlpha expects.
		myFlashIndex++;
		myIsFlash = true;
		dispatch(onFlashStart, myBolt);
		// Called after the flag is set, so the recomputed light reads isFlash() as true.
		myModel.onThunderChange();
		schedule(RandomUtil.range2(50, 150));
	}

	private void endFlash() {
		myIsFlash = false;
		dispatch(onFlashEnd, myBolt);
		myModel.onThunderChange();
	}

	private void finishBolt() {
		if (myIsFlash) endFlash();
		// myBolt is cleared before onFinish, so listeners already see no running bolt.
		Bolt bolt = myBolt;
		myBolt = null;
		dispatch(onFinish, bolt);
	}

	private void schedule(float delayMs) {
		myTimer.stop();
		// The delay is in milliseconds; the fraction is dropped.
		myTimer.setDelay((long) delayMs);
		myTimer.start();
	}

	private static void dispatch(Signal signal, Bolt bolt) {
		Event e = new Event(Event.CHANGE, bolt);
		signal.dispatch(e);
	}
}
