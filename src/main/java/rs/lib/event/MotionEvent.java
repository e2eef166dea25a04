package rs.lib.event;

/**
 * A pointer event of the display tree, sent through DisplayObjectContainer.onMotion. The public
 * type field repeats getType().
 */
public class MotionEvent extends Event {

	public static final String CLICK = "click";

	public final String type;

	public MotionEvent(String type) {
		super(type);
		// Set from the same argument given to super, so the field and getType() agree.
		this.type = type;
	}
}
