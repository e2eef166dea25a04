package rs.lib.task;

import rs.lib.D;
import rs.lib.event.Signal;

/**
 * A piece of work that runs once: start() calls doInit() then doStart(), and the task ends with
 * done(), errorFinish() or cancel(). On finish doFinish() runs first, then onFinishCallback, then
 * onFinishSignal.
 */
public class Task {

	public interface OnFinishListener {
		void onFinish(TaskEvent e);
	}

	public Signal onStartSignal = new Signal();
	public Signal onProgressSignal = new Signal();
	public Signal onFinishSignal = new Signal();

	/**
	 * Called before onFinishSignal, so the owner sees the result before any composite parent.
	 */
	public OnFinishListener onFinishCallback;

	public boolean userCanCancel = false;

	protected String myName = "";
	protected Exception myError;
	protected boolean myIsCancelled = false;
	protected boolean myIsRunning = false;
	protected boolean myIsFinished = false;

	private float myUnits = 0;
	private float myTotalUnits = 0;

	public void start() {
		// A second start() is logged and ignored; a finished task cannot run again.
		if (myIsRunning || myIsFinished) {
			D.severe("Task.start(), already started, task=" + this);
			return;
		}
		// Set before doInit(), so doInit() may already call done() or errorFinish().
		myIsRunning = true;
		doInit();
		// doInit may already have finished the task, e.g. with errorFinish()
		if (myIsFinished) return;
		onStartSignal.dispatch(new TaskEvent(TaskEvent.START, this));
		doStart();
	}

	public void done() {
		finish();
	}

	public void errorFinish(Exception e) {
		myError = e;
		finish();
	}

	/**
	 * A task that has not started yet is finished as cancelled at once; a finished task is left
	 * as it is.
	 */
	public void cancel() {
		if (myIsFinished) return;
		myIsCancelled = true;
		// doCancel() runs only for a running task; an unstarted one just finishes.
		if (myIsRunning) doCancel();
		// The finish callbacks run with isCancelled() already true.
		finish();
	}

	private void finish() {
		// A late done() of a cancelled task ends here.
		if (myIsFinished) return;
		// The flags are set before the callbacks, so listeners see the finished state and a
		// re-entrant done() returns early.
		myIsRunning = false;
		myIsFinished = true;
		TaskEvent e = new TaskEvent(TaskEvent.FINISH, this);
		doFinish(e);
		if (onFinishCallback != null) onFinishCallback.onFinish(e);
		onFinishSignal.dispatch(e);
	}

	/**
	 * Sets the progress and notifies onProgressSignal.
	 */
	protected void progress(float units, float totalUnits) {
		myUnits = units;
		myTotalUnits = totalUnits;
		onProgressSignal.dispatch(new TaskEvent(TaskEvent.PROGRESS, this));
	}

	protected void doInit() {
	}

	protected void doStart() {
	}

	protected void doCancel() {
	}

	protected void doFinish(TaskEvent e) {
	}

	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isFinished() {
		return myIsFinished;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	/**
	 * True when the task has finished, not cancelled and without error.
	 */
	public boolean isSuccess() {
		return myIsFinished && !myIsCancelled && myError == null;
	}

	public Exception getError() {
		return myError;
	}

	public float getUnits() {
		return myUnits;
	}

	/**
	 * 0 means the task has reported no progress.
	 */
	public float getTotalUnits() {
		return myTotalUnits;
	}

	public String getName() {
		return myName;
	}

	public void setName(String value) {
		myName = value;
	}

	public String toString() {
		return getClass().getSimpleName() + ", name=" + myName;
	}
}
