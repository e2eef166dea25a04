package rs.lib.animator;

import android.animation.TimeInterpolator;

/**
 * Plays child animations all together or one after another, and ends once all of them have.
 * Cancelling the set cancels the running children.
 */
public class AnimatorSet extends Animator {
	private Animator[] myChildren = new Animator[0];
	private boolean myIsSequential = false;
	private TimeInterpolator myInterpolator;
	private boolean myIsRunning = false;
	private int myNextIndex;
	private int myRunningCount;

	private AnimatorListener onChildEnd = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			// Removed on each end and added again at each start, so a child does not report one
			// end twice.
			animation.removeListener(this);
			// Ends that arrive after cancel() or end() are ignored.
			if (!myIsRunning) return;
			// In parallel mode, the set ends when the last child reports its end.
			if (myIsSequential) startNext();
			else if (--myRunningCount == 0) end();
		}
	};

	public void playTogether(Animator... items) {
		myChildren = items;
		myIsSequential = false;
	}

	public void playSequentially(Animator... items) {
		myChildren = items;
		myIsSequential = true;
	}

	/**
	 * Given at once to the children added so far, which may set their own afterwards.
	 */
	@Override
	public void setDuration(long duration) {
		for (int i = 0; i < myChildren.length; i++) myChildren[i].setDuration(duration);
	}

	/**
	 * Given to the children at start(); null leaves them their own.
	 */
	@Override
	public void setInterpolator(TimeInterpolator value) {
		myInterpolator = value;
	}

	@Override
	public boolean isRunning() {
		return myIsRunning;
	}

	@Override
	public void start() {
		// Restarting a running set first tells its listeners about the cancel and end of the old
		// run.
		if (myIsRunning) cancel();
		myIsRunning = true;
		notifyStart();
		// A start listener may have cancelled the set.
		if (!myIsRunning) return;
		if (myInterpolator != null) {
			// The children's own interpolators are overwritten.
			for (int i = 0; i < myChildren.length; i++) myChildren[i].setInterpolator(myInterpolator);
		}
		if (myIsSequential) {
			myNextIndex = 0;
			startNext();
			return;
		}
		// Counted before any start, since a child may end inside its own start().
		myRunningCount = myChildren.length;
		if (myRunningCount == 0) {
			// An empty set ends at once, right after its start notice.
			end();
			return;
		}
		Animator[] children = myChildren;
		// Stops starting children once the set has ended or been cancelled during a child's
		// start().
		for (int i = 0; i < children.length && myIsRunning; i++) {
			children[i].addListener(onChildEnd);
			children[i].start();
		}
	}

	@Override
	public void cancel() {
		if (!myIsRunning) return;
		myIsRunning = false;
		for (int i = 0; i < myChildren.length; i++) {
			Animator child = myChildren[i];
			child.removeListener(onChildEnd);
			if (child.isRunning()) child.cancel();
		}
		notifyCancel();
		notifyEnd();
	}

	private void startNext() {
		// The end comes after the last child; an empty sequential set ends at once.
		if (myNextIndex == myChildren.length) {
			end();
			return;
		}
		// Index advanced before start(), since a child that ends inside start() re-enters
		// startNext().
		Animator child = myChildren[myNextIndex++];
		child.addListener(onChildEnd);
		child.start();
	}

	private void end() {
		myIsRunning = false;
		notifyEnd();
	}
}
