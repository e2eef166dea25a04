package rs.lib.actor;

import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.script.Script;

/**
 * A moving thing on the stage: a container holding its content (the clip or symbol), with a speed,
 * a facing and one script at a time that drives it.
 *
 * x is the actor's own coordinate; on screen it is x * zScale (zScale is 1 unless a subclass
 * with depth sets it), so getScreenX()/setScreenX() work in parent coordinates.
 *
 * Control points are the moments when the actor may switch to another motion (a step or a clip
 * has ended). runScriptSmooth() waits for the next one, unless the actor is idle or free.
 */
public class Actor2d extends DisplayObjectContainer {

	/**
	 * Pixels per second along x, as the run scripts use it; ySpeed likewise.
	 */
	public float xSpeed = 0;
	public float ySpeed = 0;

	/**
	 * Free slot for the owner, e.g. the landscape part the actor belongs to.
	 */
	public Object data;

	/**
	 * x on screen, in parent coordinates (x * zScale); read it, set it with setScreenX().
	 */
	public float screenX = 0;

	public Signal onControlPoint = new Signal();
	public Signal onFlipX = new Signal();

	protected DisplayObject myContent;
	protected float myZScale = 1;

	/**
	 * The actor's own x. The displayed x is myX * myZScale, mirrored in screenX.
	 */
	private float myX = 0;
	private float myWidth = Float.NaN;
	private boolean myIsFlipX = false;
	private String myDirection = "right";
	private boolean myIsIdle = false;
	private boolean myIsPlay = true;
	private boolean myIsDisposed = false;
	private Script myScript;
	private Script myPendingScript;

	public Actor2d(DisplayObject content) {
		myContent = content;
		addChild(content);
	}

	/**
	 * Cancels the running script and drops a waiting one.
	 */
	public void dispose() {
		myIsDisposed = true;
		myPendingScript = null;
		// The waiting script is cleared before this cancel, so a controlPoint() raised by the
		// cancel does not start it.
		if (myScript != null && myScript.isRunning()) myScript.cancel();
		myScript = null;
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}

	public DisplayObject getContent() {
		return myContent;
	}

	/**
	 * "left" and "right" swap; anything else gives null.
	 */
	public static String reverseDirection(String direction) {
		// The literal is compared first, so a null direction gives null instead of throwing.
		if ("left".equals(direction)) return "right";
		if ("right".equals(direction)) return "left";
		return null;
	}

	@Override
	public void setX(float value) {
		myX = value;
		// For example, with zScale 0.5, x 200 is shown at 100.
		screenX = value * myZScale;
		super.setX(screenX);
	}

	@Override
	public float getX() {
		return myX;
	}

	public void setScreenX(float value) {
		// With zScale 0.5, setScreenX(100) sets x to 200.
		setX(value / myZScale);
	}

	public float getScreenX() {
		return screenX;
	}

	public float getZScale() {
		return myZScale;
	}

	/**
	 * For subclasses with depth: changes zScale and keeps the own x, so the actor moves on screen.
	 */
	protected void setZScale(float value) {
		myZScale = value;
		// The own x is kept, so only the screen position changes with depth.
		screenX = myX * value;
		super.setX(screenX);
	}

	public void setScale(float value) {
		setScaleX(value);
		setScaleY(value);
	}

	/**
	 * Overrides the content's width, e.g. to leave out parts that stick out.
	 */
	public void setWidth(float value) {
		myWidth = value;
	}

	/**
	 * The width set, or else the width of a sprite content, times the actor's own x scale.
	 */
	public float getWidth() {
		float w = myWidth;
		// NaN means no width was set. Content that is not a Sprite then counts as 0 wide.
		if (Float.isNaN(w)) w = myContent instanceof Sprite ? ((Sprite)myContent).getWidth() : 0;
		// abs(), since a negative scale mirrors the actor but must not give a negative width.
		return w * Math.abs(getScaleX());
	}

	/**
	 * Mirrors the content, not the actor, so the actor's own scale stays as it is.
	 */
	public void setFlipX(boolean value) {
		// Returns early, so onFlipX is dispatched only on a real change.
		if (myIsFlipX == value) return;
		myIsFlipX = value;
		// The magnitude is kept and only the sign follows the flip, so scaled content stays
		// scaled.
		float scale = Math.abs(myContent.getScaleX());
		myContent.setScaleX(value ? -scale : scale);
		onFlipX.dispatch();
	}

	public boolean isFlipX() {
		return myIsFlipX;
	}

	/**
	 * "left" or "right"; the content is drawn facing right, so "left" mirrors it.
	 */
	public void setDirection(String value) {
		myDirection = value;
		// Any value but "left" shows the content unmirrored.
		setFlipX("left".equals(value));
	}

	public String getDirection() {
		return myDirection;
	}

	/**
	 * Set by a script while the actor stands doing nothing; a new script clears it.
	 */
	public void setIdle(boolean value) {
		myIsIdle = value;
	}

	public boolean isIdle() {
		return myIsIdle;
	}

	public void setPlay(boolean value) {
		myIsPlay = value;
		// A script started later takes this state in runScript().
		if (myScript != null) myScript.setPlay(value);
	}

	public Script getScript() {
		return myScript;
	}

	/**
	 * Cancels the current script at once and starts this one.
	 */
	public void runScript(Script script) {
		// Cleared first, so a controlPoint() from the old script's end cannot start a dropped
		// request.
		myPendingScript = null;
		Script old = myScript;
		// Assigned before the cancel, so code run by the old script's end already sees the new
		// script.
		myScript = script;
		if (old != null && old.isRunning()) old.cancel();
		// The old script's end may already have started another one.
		if (myScript != script) return;
		myIsIdle = false;
		// The new script starts paused if the actor is paused.
		script.setPlay(myIsPlay);
		script.start();
	}

	/**
	 * Starts the script at the next control point, so the current motion ends cleanly; at once if
	 * the actor is idle or has no running script. A later request replaces a waiting one.
	 */
	public void runScriptSmooth(Script script) {
		// An idle actor has no motion to finish, so it switches at once.
		if (myScript == null || !myScript.isRunning() || myIsIdle) runScript(script);
		else myPendingScript = script;
	}

	/**
	 * Called by the scripts at each control point. Listeners are told first, so a script they ask
	 * for with runScriptSmooth() starts at this same point.
	 */
	public void controlPoint() {
		onControlPoint.dispatch();
		// runScript() clears myPendingScript, so a waiting script starts only once.
		if (myPendingScript != null) runScript(myPendingScript);
	}
}
