/*
 * Fades and tints a single body display object between a default and a pressed alpha and color.
 * setPressed picks the target pair, and setTargetAlpha and setTargetColor animate the body's
 * "alpha" and "color" properties toward it. Changing a default or pressed value applies at once,
 * with no animation, through reflectPressState. doLayout stretches the body to the box size.
 */
package rs.lib.controls;

import rs.lib.animator.ColorEvaluator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsBox;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Quad;

public class AlphaSkin extends RsBox implements IPressable {

	/**
	 * Last value given to setPressed; reflectPressState reads it to choose between the pressed and
	 * default values.
	 */
	private boolean myIsPressed = false;
	private DisplayObject myBody;
	private ObjectAnimator myAlphaAnimator;
	private ObjectAnimator myColorAnimator;

	private int myAnimationDuration = 250;

	/**
	 * Last alpha requested; it starts equal to myDefaultAlpha, so setPressed(false) on a fresh
	 * skin starts no animation.
	 */
	private float myTargetAlpha = 0;
	private float myPressedAlpha = 0.25F;
	private float myDefaultAlpha = 0;
	
	private int myTargetColor = 0xffffff;
	private int myPressedColor = 0xffffff;
	private int myDefaultColor = 0xffffff;

	public AlphaSkin() {
		this(new Quad());
	}

	public AlphaSkin(DisplayObject body) {
		myBody = body;
		// With the default alpha of 0 the body starts invisible until pressed.
		myBody.setAlpha(myDefaultAlpha);
		this.addChild(body);
	}

	@Override
	protected void doLayout() {
		DisplayUtil.hackSetSize(myBody, myWidth, myHeight);
	}

	@Override
	public void setPressed(boolean value) {
		myIsPressed = value;
		setTargetAlpha(value ? myPressedAlpha : myDefaultAlpha);
		setTargetColor(value ? myPressedColor : myDefaultColor);
	}

	public void setTargetAlpha (float a) {
		// Returning on an unchanged target keeps repeated setPressed calls, such as one per move
		// event from RsButton, from restarting a running animation.
		if(myTargetAlpha == a) return;
		myTargetAlpha = a;
		
		// The animator is created on the first change and reused for every later target.
		if(myAlphaAnimator == null) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(myBody, "alpha");
			animator.setTarget(myBody);
			animator.setDuration(myAnimationDuration);
			myAlphaAnimator = animator;
		}
		myAlphaAnimator.setFloatValues(a);
		// A running animation is cancelled so that start runs a fresh one toward the new end
		// value.
		if(myAlphaAnimator.isRunning()) myAlphaAnimator.cancel();
		myAlphaAnimator.start();
	}
	
	public void setPressedAlpha(float value) {
		myPressedAlpha = value;
		reflectPressState();
	}
	
	public void setDefaultAlpha(float value) {
		myDefaultAlpha = value;
		reflectPressState();
	}
	
	public float getDefaultAlpha() { return myDefaultAlpha; }
	
	public void setTargetColor (int a) {
		if(myTargetColor == a) return;
		myTargetColor = a;
		
		if(myColorAnimator == null) {
			// ColorEvaluator interpolates the int colors; the initial value here is set again by
			// setObjectValues just below.
			ObjectAnimator animator = ObjectAnimator.ofObject(myBody, "color", new ColorEvaluator(), a);
			animator.setTarget(myBody);
			animator.setDuration(myAnimationDuration);
			myColorAnimator = animator;
		}
		myColorAnimator.setObjectValues(a);
		if(myColorAnimator.isRunning()) myColorAnimator.cancel();
		myColorAnimator.start();
	}
	
	public void setPressedColor(int value) {
		myPressedColor = value;
		reflectPressState();
	}
	
	public void setDefaultColor(int value) {
		myDefaultColor = value;
		reflectPressState();
	}
	
	public int getDefaultColor() { return myDefaultColor; }
	
	/**
	 * Applies the chosen values directly and records them as targets, so a following
	 * setTargetAlpha or setTargetColor with the same value returns early.
	 */
	private void reflectPressState() {
		float a = myIsPressed ? myPressedAlpha : myDefaultAlpha;
		int c = myIsPressed ? myPressedColor : myDefaultColor;
		
		myBody.setAlpha(a);
		myBody.setColor(c);
		myTargetAlpha = a;
		myTargetColor = c;
	}

	public DisplayObject getBody() {
		return myBody;
	}

}
