package rs.lib.thread;

/**
 * A runnable queued in a Deferrer; a skipped one is not run when its batch is processed.
 */
public class DeferredRunnable {
	private Runnable myRunnable;
	private String myName;
	/**
	 * False at first, so a queued runnable runs unless setSkip(true) is called before its batch is
	 * processed.
	 */
	private boolean myIsSkip = false;

	public DeferredRunnable(Runnable runnable, String name) {
		myRunnable = runnable;
		myName = name;
	}

	public Runnable getRunnable() {
		return myRunnable;
	}

	public boolean isSkip() {
		return myIsSkip;
	}

	public void setSkip(boolean value) {
		myIsSkip = value;
	}

	public String toString() {
		return "DeferredRunnable, name=" + myName;
	}
}
