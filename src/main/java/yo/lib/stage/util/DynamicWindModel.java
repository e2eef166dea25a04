package yo.lib.stage.util;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Wind speed that lives: while playing it wanders in gusts between the weather's wind speed and
 * its gusts speed, keeping the sign (direction) of the stage wind. onChange fires when the speed
 * changes. Speeds are in m/s.
 */
public class DynamicWindModel {
	private static final long TICK_MS = 100;
	/**
	 * Gusts without a gusts value in the weather reach this share above the wind speed.
	 */
	private static final float DEFAULT_GUST_FACTOR = 1.5f;

	public Signal onChange = new Signal();

	private YoStageModel myStageModel;
	private boolean myIsPlay = false;
	private float mySpeed = 0;
	private float myBaseSpeed = 0;
	private float myGustSpeed = 0;
	private float myTargetSpeed = 0;
	private long myGustMsLeft = 0;
	private Timer myTimer;

	private EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event e) {
			YoStageModelDelta delta = (YoStageModelDelta)((DeltaEvent)e).delta;
			// Only full or weather changes move the base and gust speeds.
			if (delta.all || delta.weather) updateBase();
		}
	};

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			doTick();
		}
	};

	public DynamicWindModel() {
		myTimer = new Timer(TICK_MS);
		myTimer.onTick.add(tick);
	}

	public void dispose() {
		// Stopping play first halts the timer and rests the speed at the base before the listeners
		// are removed.
		setPlay(false);
		myTimer.onTick.remove(tick);
		setStageModel(null);
	}

	public void setStageModel(YoStageModel value) {
		if (myStageModel == value) return;
		if (myStageModel != null) myStageModel.onChange.remove(onStageModelChange);
		myStageModel = value;
		if (myStageModel != null) {
			myStageModel.onChange.add(onStageModelChange);
			updateBase();
		}
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		// With no time left, the first tick picks a new target.
		myGustMsLeft = 0;
		myTimer.setPlay(value);
		// A paused wind rests at the weather speed.
		if (!value) setSpeed(myBaseSpeed);
	}

	/**
	 * Signed: the sign tells the direction across the view, as YoStageModel.getWindSpeed2d().
	 */
	public float getSpeed() {
		return mySpeed;
	}

	private void updateBase() {
		float speed = myStageModel.getWindSpeed2d();
		// A NaN wind counts as calm.
		if (Float.isNaN(speed)) speed = 0;
		myBaseSpeed = speed;
		float gusts = myStageModel.getWeather().wind.gustsSpeed.getValue();
		float base = Math.abs(speed);
		// Gusts missing, or below the wind, become 1.5 times the wind; e.g. 4 m/s gives 6.
		if (Float.isNaN(gusts) || gusts < base) gusts = base * DEFAULT_GUST_FACTOR;
		myGustSpeed = gusts;
		myGustMsLeft = 0;
		// While playing, the speed isn't set here; the next ticks move it toward the new range.
		if (!myIsPlay) setSpeed(speed);
	}

	/**
	 * Every few seconds a new target between the wind and gusts speed is picked; the speed eases
	 * towards it, closing the gap in about a second.
	 */
	private void doTick() {
		myGustMsLeft -= TICK_MS;
		if (myGustMsLeft <= 0) {
			float base = Math.abs(myBaseSpeed);
			// The target lies between the absolute wind speed and the gusts speed.
			float target = base + (float)Math.random() * (myGustSpeed - base);
			// Takes the sign of the base wind; a base of 0 gives a positive target.
			myTargetSpeed = myBaseSpeed < 0 ? -target : target;
			// A target is held for 2 to 6 seconds.
			myGustMsLeft = 2000 + (long)(4000 * Math.random());
		}
		// Each 100 ms tick closes a tenth of the gap; e.g. speed 4 toward 6 gives 4.2.
		float speed = mySpeed + (myTargetSpeed - mySpeed) * TICK_MS / 1000f;
		// Tiny steps are dropped so a settled wind sends no more changes.
		if (Math.abs(speed - mySpeed) < 0.01f) speed = myTargetSpeed;
		setSpeed(speed);
	}

	private void setSpeed(float value) {
		// An unchanged speed sends no event.
		if (mySpeed == value) return;
		mySpeed = value;
		onChange.dispatch(null);
	}
}
