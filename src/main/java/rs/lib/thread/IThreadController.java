package rs.lib.thread;

import rs.lib.event.Signal;

/*
 * Common interface of the thread controllers
 */
public interface IThreadController {

	/**
	 * remove the references to it, call when the application is destroyed.
	 */
	public void dispose();
	
	/**
	 * This method is called from other threads (e.g. UI thread or any thread)
	 * but the runnable is run on the target thread
	 * 
	 * Notes:
	 * - Very useful for running commands on the target thread without concerns about 
	 * synchronization as actual command runs on that thread
	 * 
	 */
	public void queueEvent(Runnable arg0);

	
	/**
	 * Services the delayed runnables and the ticker
	 */
	public void tick();

	/**
	 * Removes pending runs of this runnable that were posted with postDelayed.
	 */
	public void removeCallbacks(Runnable timeoutCommand);
	
	/**
	 * Runs the runnable on the target thread after given delay
	 */
	public void postDelayed(Runnable timeoutCommand, long intervalDelay);

	/**
	 * May return null; the main controller has no tick signal.
	 */
	public Signal getOnTickSignal();
	public Deferrer getDeferrer();
	/**
	 * Used to check that callers are on the controller's thread.
	 */
	public Thread getThread();
}
