package rs.lib.event;

/**
 * An event that carries the delta (what changed) of its source.
 */
public class DeltaEvent extends Event {

	/**
	 * The same object the source passed to the constructor.
	 */
	public Object delta;

	public DeltaEvent(String type, Object delta) {
		super(type, delta);
		this.delta = delta;
	}
}
