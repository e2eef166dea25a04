/*
 * Animates a display object's x, y, width and height together toward a target rectangle. The four
 * property animators play as one set under the default interpolator. setTarget gives each a single
 * end value only when any of the four numbers changes, and callers run the set they get from
 * getAnimator.
 */
package rs.lib.animator.rs;

import rs.lib.RsSystemContext;
import rs.lib.animator.Animator;
import rs.lib.animator.AnimatorSet;
import rs.lib.animator.ObjectAnimator;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Rectangle;
import rs.lib.util.RsUtil;

public class RectangleObjectAnimatorController {
	private AnimatorSet myAnimator;
	private ObjectAnimator myXAnimator;
	private ObjectAnimator myYAnimator;
	private ObjectAnimator myWidthAnimator;
	private ObjectAnimator myHeightAnimator;
	
	private Rectangle myTarget;
	
	public RectangleObjectAnimatorController(DisplayObject displayObject) {
		myAnimator = new AnimatorSet();
		myTarget = new Rectangle();
		
		myXAnimator = ObjectAnimator.ofFloat(displayObject, "x");
		myYAnimator = ObjectAnimator.ofFloat(displayObject, "y");
		myWidthAnimator = ObjectAnimator.ofFloat(displayObject, "width");
		myHeightAnimator = ObjectAnimator.ofFloat(displayObject, "height");
		
		myAnimator.playTogether(myXAnimator, myYAnimator, myWidthAnimator, myHeightAnimator);
		myAnimator.setInterpolator(RsUtil.createDefaultInterpolator(RsSystemContext.geti().getContext()));
	}
	
	public void setTarget(float x, float y, float width, float height) {
		// A change in any one field reloads all four animators, so an x-only change also
		// re-targets width and height with their unchanged values.
		if (myTarget.x != x || myTarget.y != y || myTarget.width != width || myTarget.height != height) {
			myTarget.x = x;
			myTarget.y = y;	
			myTarget.width = width;
			myTarget.height = height;
			
			myXAnimator.setFloatValues(x);
			myYAnimator.setFloatValues(y);
			myWidthAnimator.setFloatValues(width);
			myHeightAnimator.setFloatValues(height);
		}
	}
	
	public Animator getAnimator() {
		return myAnimator;
	}
	
}
