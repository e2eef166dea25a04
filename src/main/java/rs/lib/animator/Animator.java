package rs.lib.animator;

import android.animation.TimeInterpolator;

import java.util.ArrayList;

/**
 * Base of the property animations, shaped like Android's android.animation.Animator but run on the
 * project's own thread ticks. Listeners may remove themselves while being told.
 */
public abstract class Animator {

	/**
	 * A cancelled animation is told onAnimationCancel and then onAnimationEnd.
	 */
	public interface AnimatorListener {
		public void onAnimationStart(Animator animation);
		public void onAnimationEnd(Animator animation);
		public void onAnimationCancel(Animator animation);
		public void onAnimationRepeat(Animator animation);
	}

	private ArrayList myListeners = new ArrayList();

	public abstract void start();

	public abstract void cancel();

	public abstract boolean isRunning();

	public abstract void setDuration(long duration);

	public abstract void setInterpolator(TimeInterpolator value);

	public void addListener(AnimatorListener listener) {
		// A listener already present is not added again, so it is told once per event.
		if (!myListeners.contains(listener)) myListeners.add(listener);
	}

	public void removeListener(AnimatorListener listener) {
		myListeners.remove(listener);
	}

	protected void notifyStart() {
		// A snapshot, so listeners may remove themselves or others during the call. A listener
		// removed mid-loop is still told this time.
		Object[] listeners = myListeners.toArray();
		for (int i = 0; i < listeners.length; i++) ((AnimatorListener)listeners[i]).onAnimationStart(this);
	}

	protected void notifyEnd() {
		Object[] listeners = myListeners.toArray();
		for (int i = 0; i < listeners.length; i++) ((AnimatorListener)listeners[i]).onAnimationEnd(this);
	}

	protected void notifyCancel() {
		Object[] listeners = myListeners.toArray();
		for (int i = 0; i < listeners.length; i++) ((AnimatorListener)listeners[i]).onAnimationCancel(this);
	}
}
