package rs.lib.pixi;

import android.view.MotionEvent;

/**
 * An Android touch event as the InteractionManager sends it to the display tree. Coordinates are
 * the stage's. A listener sets transparent to let the event go on to the parent containers, and
 * consumed to tell them that it was used.
 */
public class RsMotionEvent extends UiMotionEvent {

	/**
	 * The container the event is being dispatched to.
	 */
	public DisplayObjectContainer target;
	/**
	 * False by default, so the event stays with its target unless a listener sets it.
	 */
	public boolean transparent = false;
	public boolean consumed = false;
	/**
	 * Time of the event, ms.
	 */
	public final long time;

	private final MotionEvent myMotionEvent;

	public RsMotionEvent(MotionEvent motionEvent, long ms) {
		super(typeForAction(motionEvent.getActionMasked()));
		myMotionEvent = motionEvent;
		time = ms;
	}

	/**
	 * A cancel ends the touch like an up.
	 */
	private static String typeForAction(int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		// A second finger going down counts as a new press.
		case MotionEvent.ACTION_POINTER_DOWN:
			return MOUSE_DOWN;
		case MotionEvent.ACTION_MOVE:
			return MOUSE_MOVE;
		default:
			// Every other action also becomes an up, including ACTION_POINTER_UP, even while other
			// pointers stay down.
			return MOUSE_UP;
		}
	}

	public MotionEvent getMotionEvent() {
		return myMotionEvent;
	}

	/**
	 * The Android action without the pointer index, e.g. MotionEvent.ACTION_DOWN.
	 */
	public int getAction() {
		return myMotionEvent.getActionMasked();
	}

	/**
	 * Coordinates of the first pointer (index 0) only.
	 */
	public float getX() {
		return myMotionEvent.getX();
	}

	public float getY() {
		return myMotionEvent.getY();
	}

	/**
	 * Keeps the event from going on to the parent containers.
	 */
	public void stopImmediatePropagation() {
		transparent = false;
		consumed = true;
	}
}
