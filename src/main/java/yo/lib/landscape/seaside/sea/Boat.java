package yo.lib.landscape.seaside.sea;

import rs.lib.actor.Actor2d;
import rs.lib.pixi.DisplayObject;

/**
 * A boat on the sea seen in perspective: at depth z it is drawn focalLength / z times its own
 * size, and its x is scaled alike through the actor's z scale, so a far boat looks small and
 * crawls while a near one is big and quick.
 */
public class Boat extends Actor2d {
	/**
	 * Own-x pixels per metre, before the z scale.
	 */
	public static final float PIXELS_PER_METER = 7;

	public float focalLength = 1;
	private float myZ = 1;

	public Boat(DisplayObject content) {
		super(content);
	}

	/**
	 * Takes effect with reflectZ().
	 */
	public void setZ(float value) {
		myZ = value;
	}

	public float getZ() {
		return myZ;
	}

	/**
	 * Applies the perspective scale of the current z to the position and the content; the
	 * content keeps its facing.
	 */
	public void reflectZ() {
		// For example, focalLength 1 at z 4 gives scale 0.25. At z 0 the scale is infinite.
		float s = focalLength / myZ;
		setZScale(s);
		// A negative x scale keeps the mirrored facing of a flipped boat.
		myContent.setScaleX(isFlipX() ? -s : s);
		myContent.setScaleY(s);
	}

	/**
	 * Negative speeds sail left; the boat turns to face its way.
	 */
	public void setSpeedMps(float value) {
		// For example, -2 m/s gives xSpeed -14 own-x pixels and turns the boat left.
		xSpeed = value * PIXELS_PER_METER;
		setDirection(value < 0 ? "left" : "right");
	}
}
