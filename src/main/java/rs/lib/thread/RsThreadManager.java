/*
 * Keeps a process-wide map from thread id to its controller, with every access synchronized on one
 * lock so controllers can be registered and looked up from any thread.
 */
package rs.lib.thread;

import java.util.HashMap;
import java.util.Map;

public class RsThreadManager {
	
	private static Map myThreadIdToController = new HashMap();
	private static Object ourLock = new Object();
	
	public static void registerThreadController(IThreadController aThreadController){
		synchronized (ourLock) {
			if(aThreadController.getThread() == null){
				throw new RuntimeException("RsThreadManager.registerThreadController(), the thread is null");
			}
			// A second controller for the same thread id replaces the first.
			myThreadIdToController.put(aThreadController.getThread().getId(), aThreadController);
		}
	}
	
	public static void unregisterThreadController(IThreadController aThreadController){
		synchronized(ourLock){
			if(aThreadController.getThread() == null){
				throw new RuntimeException("RsThreadManager.registerThreadController(), the thread is null");
			}
			
			myThreadIdToController.remove(aThreadController.getThread().getId());
		}
	}
	
	/**
	 * Returns null when the calling thread has no registered controller.
	 */
	public static IThreadController getCurrentThreadController(){
		return getThreadController(Thread.currentThread());
	}

	public static IThreadController getThreadController(Thread aThread) {
		IThreadController out = null;
		synchronized(ourLock){
			out = (IThreadController) myThreadIdToController.get(aThread.getId());
		}
		return out;
	}

	/**
	 * The calling thread must have a registered controller, otherwise the null lookup throws a
	 * NullPointerException here.
	 */
	public static Deferrer getCurrentDeferrer(){
		return getCurrentThreadController().getDeferrer();
	}
	
}
