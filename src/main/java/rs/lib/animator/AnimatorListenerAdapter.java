package rs.lib.animator;

/**
 * An AnimatorListener that does nothing, so a listener overrides only what it needs.
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	/**
	 * AnimatorSet overrides only this callback, to follow its children.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
