package yo.lib.effects.fir;

import rs.lib.pixi.DisplayObject;

/**
 * One swaying branch of a fir: it rocks about its own rotation with a speed and amplitude of its
 * own, so the branches never move in step.
 */
public class FirSpray {
	/**
	 * Sway phase, radians.
	 */
	public float phase;
	/**
	 * Relative sway speed, around 1.
	 */
	public float speed;
	/**
	 * Largest sway angle in full wind, radians.
	 */
	public float amplitude;

	private DisplayObject myDob;
	private float myRotation;

	public FirSpray(DisplayObject dob) {
		myDob = dob;
		// The rotation found at construction is the rest; dispose() returns to it by setting 0.
		myRotation = dob.getRotation();
		phase = (float)(Math.random() * 2 * Math.PI);
		// Speed 0.7 to 1.3, amplitude 0.02 to 0.05 radians.
		speed = 0.7f + 0.6f * (float)Math.random();
		amplitude = 0.02f + 0.03f * (float)Math.random();
	}

	/**
	 * Angle from the branch's resting rotation, radians.
	 */
	public void setRotation(float value) {
		myDob.setRotation(myRotation + value);
	}
}
