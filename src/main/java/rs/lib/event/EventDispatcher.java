package rs.lib.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rs.lib.thread.IThreadController;

/**
 * Listeners are kept per event type, each type in a copy-on-write list, so a listener can add or
 * remove listeners while a dispatch is running without breaking the loop.
 */
public class EventDispatcher {

	private Map myListenersMap = new HashMap();
	
	/**
	 * Add an event listener to listen for a specific event
     * 
     * @param type The string representing the event being listened for
     * @param listener The listener that will handle the event
	 */
	public void addEventListener(final String type, EventListener listener) {
		
		List list = (List) myListenersMap.get(type);
        if (list == null) {
			// A copy-on-write list lets the iteration in dispatchEvent go on over a snapshot even
			// if listeners change the list meanwhile.
			list = new CopyOnWriteArrayList();
        	myListenersMap.put(type, list);
        }
        list.add(listener);
	}

	/**
	 * Remove an event listener
     * 
     * @param type The event type remove
     * @param listener The listener to remove
	 */
	public void removeEventListener(final String type, EventListener listener) {

		List list = (List) myListenersMap.get(type);
        if (list != null) {
        	list.remove(listener);
        }
	}
	
	
	/**
	 * Dispatch an event
	 * 
	 * @param event the event to dispatch
	 */
	public boolean dispatchEvent(Event event) {
		
        List list = (List) myListenersMap.get(event.getType());
        
        // The same event object is reused for every listener, so a listener that changes it
        // affects those called after it.
        event.setTarget(this);
        
        if (list != null) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            	EventListener listener = (EventListener) iterator.next();
            	listener.onEvent(event);
            }
        }
        // Always returns true; there is no way for a listener to cancel.
        return true;
    }
	
    /**
     * Queues one task per listener on the thread controller rather than calling them here, so
     * listeners run later and the caller does not wait for them.
     */
    public boolean dispatchEvent(final Event event, IThreadController threadController) {
		
        List list = (List) myListenersMap.get(event.getType());
        
        event.setTarget(this);
        
        if (list != null) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            	final EventListener listener = (EventListener) iterator.next();
            	Runnable task = new Runnable() {
            		@Override
            		public void run() {
            			listener.onEvent(event);
            		}
            	};
            	threadController.queueEvent(task);
            }
        }
        return true;
    }
}
