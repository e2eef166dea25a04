package rs.lib.task;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Runs a task on the main thread and reports its progress and result on the thread that
 * started this task.
 */
public class ThreadSwitchTask extends Task {
	private Task myTask;
	private IThreadController myTargetThreadController;
	private IThreadController myThreadController;

	public ThreadSwitchTask(Task task) {
		myTask = task;
		// The target is always the main thread, fixed at construction.
		myTargetThreadController = RsSystemContext.geti().mainThreadController;
		setName("ThreadSwitchTask, task=" + task);
	}

	@Override
	protected void doStart() {
		myThreadController = RsThreadManager.getCurrentThreadController();
		// Started from a thread without a controller, the results go to the main thread.
		if (myThreadController == null) myThreadController = RsSystemContext.geti().mainThreadController;
		// The listeners are added before the start is queued, so no event of the inner task is
		// missed.
		myTask.onProgressSignal.add(onTaskProgress);
		myTask.onFinishSignal.add(onTaskFinish);
		myTargetThreadController.queueEvent(new Runnable() {
			public void run() {
				// cancelled before it could start
				if (myTask.isFinished()) return;
				myTask.start();
			}
		});
	}

	@Override
	protected void doCancel() {
		// Removed first, so the inner task's cancelled finish is not forwarded; this task is
		// finished by cancel() itself.
		myTask.onProgressSignal.remove(onTaskProgress);
		myTask.onFinishSignal.remove(onTaskFinish);
		myTargetThreadController.queueEvent(new Runnable() {
			public void run() {
				myTask.cancel();
			}
		});
	}

	/**
	 * Called on the target thread.
	 */
	private EventListener onTaskProgress = new EventListener() {
		public void onEvent(Event e) {
			// Read now, as the inner task's values may change before the queued runnable runs.
			final float units = myTask.getUnits();
			final float totalUnits = myTask.getTotalUnits();
			myThreadController.queueEvent(new Runnable() {
				public void run() {
					if (isFinished()) return;
					progress(units, totalUnits);
				}
			});
		}
	};

	/**
	 * Called on the target thread.
	 */
	private EventListener onTaskFinish = new EventListener() {
		public void onEvent(Event e) {
			myTask.onProgressSignal.remove(onTaskProgress);
			myTask.onFinishSignal.remove(this);
			myThreadController.queueEvent(new Runnable() {
				public void run() {
					// this task may have been cancelled meanwhile
					if (isFinished()) return;
					// An inner cancel becomes a cancel here, and an inner error becomes an error
					// here.
					if (myTask.isCancelled()) cancel();
					else if (myTask.getError() != null) errorFinish(myTask.getError());
					else done();
				}
			});
		}
	};
}
