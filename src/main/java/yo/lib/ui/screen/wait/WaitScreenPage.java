package yo.lib.ui.screen.wait;

import rs.lib.display.RsBox;
import rs.lib.event.Signal;
import rs.lib.task.Task;

/**
 * Content of the wait screen. The screen sizes it, attaches it while the screen is shown, and
 * passes on a change of the task it waits for.
 */
public class WaitScreenPage extends RsBox {
	public Signal onCompleteChange = new Signal();
	protected WaitScreen myScreen;
	private boolean myIsAttached = false;

	public WaitScreenPage(WaitScreen screen) {
		myScreen = screen;
	}

	public void attach() {
		// Repeated calls are ignored, so doAttach and doDetach always alternate.
		if (myIsAttached) return;
		// The flag is set before doAttach, so an attach made again from inside doAttach returns at
		// once.
		myIsAttached = true;
		doAttach();
	}

	public void detach() {
		if (!myIsAttached) return;
		// doDetach runs while isAttached is still true.
		doDetach();
		myIsAttached = false;
	}

	public boolean isAttached() {
		return myIsAttached;
	}

	public void onTaskChange(Task task, Task oldTask) {
		doTaskChange(task, oldTask);
	}

	/**
	 * A page has nothing of its own to wait for, so the screen waits for the task alone; a page
	 * that does returns false until done and dispatches onCompleteChange.
	 */
	public boolean isComplete() {
		return true;
	}

	protected void doAttach() {
	}

	protected void doDetach() {
	}

	protected void doTaskChange(Task task, Task oldTask) {
	}
}
