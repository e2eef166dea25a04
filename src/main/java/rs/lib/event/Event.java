package rs.lib.event;

/**
 * Event object
 */
public class Event {

	public final static String RESIZE = "resize";
	public final static String RENDER = "render";
	public static final String CHANGE = "change";
	public static final String ADDED = "added";

	
	private String myType;
	private Object myTarget;

	/**
	 * What the event carries, if anything.
	 */
	public Object data;

	
	/**
	 * The target is left null here and is filled in by the dispatcher when the event is sent.
	 */
	public Event(String type) {
		myType = type;
	}

	
	public String getType() {
		return myType;
	}
	
	
	public void setTarget(Object value) {
		myTarget = value;
	}
	
	
	public Object getTarget() {
		return myTarget;
	}

	public Object getData() {
		return data;
	}
	
}
