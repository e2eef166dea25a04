/*
 * Animates a display object's x and y together toward a target point. Both property animators play
 * as one set under the default interpolator. setTarget gives them new end values only when the
 * target changes, and callers run the set they get from getAnimator.
 */
package rs.lib.animator.rs;

import rs.lib.RsSystemContext;
import rs.lib.animator.Animator;
import rs.lib.animator.AnimatorSet;
import rs.lib.animator.ObjectAnimator;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;
import rs.lib.util.RsUtil;

public class CoordinateAnimatorController {
	private AnimatorSet myAnimator;
	private ObjectAnimator myXAnimator;
	private ObjectAnimator myYAnimator;
	
	private Point myTarget;
	
	public CoordinateAnimatorController(DisplayObject displayObject) {
		myAnimator = new AnimatorSet();
		myTarget = new Point();
		
		myXAnimator = ObjectAnimator.ofFloat(displayObject, "x");
		myYAnimator = ObjectAnimator.ofFloat(displayObject, "y");
		
		myAnimator.playTogether(myXAnimator, myYAnimator);
		myAnimator.setInterpolator(RsUtil.createDefaultInterpolator(RsSystemContext.geti().getContext()));
	}
	
	public void setTarget(float x, float y) {
		// The stored target starts at (0, 0), so a first call with (0, 0) sets nothing.
		if (myTarget.x != x || myTarget.y != y) {
			myTarget.x = x;
			myTarget.y = y;
			myXAnimator.setFloatValues(x);
			myYAnimator.setFloatValues(y);
		}
	}
	
	public Animator getAnimator() {
		return myAnimator;
	}
	
}
