package rs.lib.physics;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.time.Ticker;

/**
 * A display object standing on its pivot that leans under a sideways force and springs back, like
 * a flower stem in the wind. On every frame of the thread's ticker the lean angle (radians, added
 * to the object's own rotation) gets the angular acceleration force * SAIL_AREA - tensionK *
 * angle, and its angular speed is multiplied by the drag factor once per 1/30 s. A steady force
 * settles at the angle force * SAIL_AREA / tensionK: 90 N/m2 (10 m/s wind) with tension 8 gives
 * about 0.11.
 */
public class VerticalStick {
	/**
	 * Surface the force acts on, square metres, about a 10 x 10 cm flower head.
	 */
	private static final float SAIL_AREA = 0.01f;

	/**
	 * The longest step taken at once; a longer frame gap is cut to it so the spring stays stable.
	 */
	private static final float MAX_STEP_SEC = 0.1f;

	private DisplayObject myDob;
	private String myName;
	private float myBaseRotation;
	private float myForce = 0;
	/**
	 * Default spring; a steady force settles at force * SAIL_AREA divided by this.
	 */
	private float myTensionK = 1;
	/**
	 * 1 keeps all of the speed, so by default the stick swings without damping.
	 */
	private float mySpeedDragFactor = 1;
	private float myAngle = 0;
	private float mySpeed = 0;
	private Ticker myTicker = new Ticker();

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Seconds, divided by D.slowFactor, so a value above 1 slows the motion. A 250 ms gap
			// is cut to 0.1 s.
			float dt = Math.min(MAX_STEP_SEC, myTicker.lastDeltaMs / 1000f / D.slowFactor);
			float acceleration = myForce * SAIL_AREA - myTensionK * myAngle;
			// The speed is updated first and the new speed then moves the angle.
			mySpeed += acceleration * dt;
			// The drag is scaled to the frame length: with factor 0.9, a 1/60 s frame keeps
			// 0.9^0.5 of the speed, about 0.95.
			mySpeed *= (float)Math.pow(mySpeedDragFactor, dt * 30);
			myAngle += mySpeed * dt;
			apply();
		}
	};

	public VerticalStick(DisplayObject dob) {
		myDob = dob;
		// The rotation at creation is the upright pose, and the lean is added to it.
		myBaseRotation = dob.getRotation();
		myTicker.onTick.add(tick);
	}

	/**
	 * Stops the motion and leaves the object upright.
	 */
	public void dispose() {
		// The ticker is stopped before the reset, so the stick is left at its base rotation.
		myTicker.dispose();
		reset();
	}

	public void setName(String name) {
		myName = name;
	}

	public DisplayObject getSprite() {
		return myDob;
	}

	public void setPlay(boolean value) {
		myTicker.setPlay(value);
	}

	/**
	 * Sideways force in newtons per square metre, positive to the right.
	 */
	public void setForce(float value) {
		myForce = value;
	}

	public void setTensionK(float value) {
		myTensionK = value;
	}

	/**
	 * Share of the angular speed kept per 1/30 s, e.g. 0.9.
	 */
	public void setSpeedDragFactor(float value) {
		mySpeedDragFactor = value;
	}

	/**
	 * Stands the stick upright and at rest.
	 */
	public void reset() {
		myAngle = 0;
		mySpeed = 0;
		apply();
	}

	private void apply() {
		myDob.setRotation(myBaseRotation + myAngle);
	}
}
