package rs.lib.event;

/**
 * Receives the events of an {@link EventDispatcher} or a {@link Signal}.
 */
public interface EventListener {

	/**
	 * For a Signal dispatched without an event, e is null.
	 */
	public void onEvent(Event e);
}
