package rs.lib.pixi;

import rs.lib.event.MotionEvent;

/**
 * A touch phase of the display tree: the pointer goes down, moves, or goes up.
 */
public class UiMotionEvent extends MotionEvent {

	public static final String MOUSE_DOWN = "mouseDown";
	public static final String MOUSE_MOVE = "mouseMove";
	public static final String MOUSE_UP = "mouseUp";

	public UiMotionEvent(String type) {
		super(type);
	}

	/**
	 * True for the press, the phase where the pointer goes down.
	 */
	public boolean isPressed() {
		return isDown();
	}

	public boolean isDown() {
		// Compared by reference, so type must be one of these constants, not an equal string built
		// elsewhere.
		return type == MOUSE_DOWN;
	}

	public boolean isMove() {
		return type == MOUSE_MOVE;
	}

	public boolean isUp() {
		return type == MOUSE_UP;
	}
}
