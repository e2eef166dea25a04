package rs.lib.task;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Runs its children side by side and finishes when all of them have finished. The first child
 * error becomes the error of this task; cancel() cancels the unfinished children.
 *
 * A watcher (setWatcher(true)) is never started: it only follows tasks that others start. It
 * runs from the first add() until all children have finished, and a later add() makes it run
 * again.
 */
public class CompositeTask extends Task {
	private ArrayList myChildren = new ArrayList();
	/**
	 * Children whose own units count in the progress; every other child counts as one unit.
	 */
	private ArrayList myProgressChildren = new ArrayList();
	private boolean myIsWatcher = false;
	/**
	 * Set once the children are started, so children added in doInit() wait for doStart().
	 */
	private boolean myIsStarted = false;

	public void add(Task task) {
		add(task, false);
	}

	/**
	 * With linkProgress, the child's own units are added to the progress of this task.
	 * A child added after doStart() is started at once, unless it is already running or finished.
	 */
	public void add(Task task, boolean linkProgress) {
		// Children are removed before running is set, so the validateComplete() in remove() cannot
		// finish the emptied watcher.
		if (myIsWatcher && !myIsRunning) {
			// A new run; the tasks of the previous run have all finished and are dropped.
			ArrayList children = new ArrayList(myChildren);
			for (int i = 0; i < children.size(); i++) {
				remove((Task) children.get(i));
			}
			myIsRunning = true;
			myIsStarted = true;
			myIsFinished = false;
			myError = null;
			onStartSignal.dispatch(new TaskEvent(TaskEvent.START, this));
		}
		myChildren.add(task);
		if (linkProgress) {
			myProgressChildren.add(task);
			task.onProgressSignal.add(onChildProgress);
		}
		// The listener is added before any start(), so a child that finishes at once is still
		// seen.
		task.onFinishSignal.add(onChildFinish);

		// A watcher never starts children, and before doStart() children wait.
		if (!myIsWatcher && myIsRunning && myIsStarted && !task.isRunning() && !task.isFinished()) {
			task.start();
		}
		updateProgress();
		// Adding an already finished child to a started composite whose other children are
		// finished completes it here.
		validateComplete();
	}

	public void remove(Task task) {
		if (!myChildren.remove(task)) return;
		myProgressChildren.remove(task);
		task.onFinishSignal.remove(onChildFinish);
		task.onProgressSignal.remove(onChildProgress);
		updateProgress();
		validateComplete();
	}

	public void setWatcher(boolean value) {
		myIsWatcher = value;
	}

	@Override
	protected void doStart() {
		myIsStarted = true;
		// A copy, as a child may finish at once and its listeners may add or remove children.
		ArrayList children = new ArrayList(myChildren);
		for (int i = 0; i < children.size(); i++) {
			// Stops if starting a child has already ended this task, e.g. through a listener's
			// cancel.
			if (!myIsRunning) return;
			Task task = (Task) children.get(i);
			if (!task.isRunning() && !task.isFinished()) task.start();
		}
		// With no children the task finishes here at once.
		validateComplete();
	}

	@Override
	protected void doCancel() {
		ArrayList children = new ArrayList(myChildren);
		for (int i = 0; i < children.size(); i++) {
			((Task) children.get(i)).cancel();
		}
	}

	private EventListener onChildFinish = new EventListener() {
		public void onEvent(Event e) {
			Task task = ((TaskEvent) e).getTask();
			// Only the first error is kept; the task still waits until every child has finished.
			if (myIsRunning && myError == null && task.getError() != null) myError = task.getError();
			updateProgress();
			validateComplete();
		}
	};

	private EventListener onChildProgress = new EventListener() {
		public void onEvent(Event e) {
			updateProgress();
		}
	};

	private void validateComplete() {
		// A cancelled task is finished by cancel() itself.
		if (!myIsRunning || !myIsStarted || myIsCancelled) return;
		for (int i = 0; i < myChildren.size(); i++) {
			if (!((Task) myChildren.get(i)).isFinished()) return;
		}
		if (myError != null) errorFinish(myError);
		else done();
	}

	private void updateProgress() {
		float units = 0;
		float totalUnits = 0;
		for (int i = 0; i < myChildren.size(); i++) {
			Task task = (Task) myChildren.get(i);
			float taskTotal = myProgressChildren.contains(task) ? task.getTotalUnits() : 0;
			// A linked child with no reported total counts as one unit. Example: linked child 4 of
			// 10 plus one finished unlinked child gives 5 of 11.
			if (taskTotal != 0) {
				totalUnits += taskTotal;
				units += task.isFinished() ? taskTotal : task.getUnits();
			} else {
				totalUnits += 1;
				if (task.isFinished()) units += 1;
			}
		}
		progress(units, totalUnits);
	}
}
