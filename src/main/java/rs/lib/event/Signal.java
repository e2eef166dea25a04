package rs.lib.event;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single-type event source: listeners are kept in a copy-on-write list, so a listener can add or
 * remove listeners while a dispatch is running.
 */
public class Signal {

	private List myListeners = new CopyOnWriteArrayList();

	public void add(EventListener listener) {
		// A listener added twice is still called only once per dispatch.
		if (!myListeners.contains(listener)) {
			myListeners.add(listener);
		}
	}

	public void remove(EventListener listener) {
		// Removing a listener that is not in the list does nothing.
		myListeners.remove(listener);
	}

	public boolean has(EventListener listener) {
		return myListeners.contains(listener);
	}

	public void removeAll() {
		myListeners.clear();
	}

	public void dispatch() {
		dispatch(null);
	}

	/**
	 * Calls every listener with the same event object (which may be null).
	 */
	public void dispatch(Event event) {
		// The iterator walks a snapshot. A listener added during a dispatch is first called on the
		// next one, and a listener removed during it is still called this time.
		for (Iterator iterator = myListeners.iterator(); iterator.hasNext();) {
			((EventListener) iterator.next()).onEvent(event);
		}
	}
}
