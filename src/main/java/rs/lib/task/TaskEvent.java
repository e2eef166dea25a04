package rs.lib.task;

import rs.lib.event.Event;

/**
 * Event of a task's start, progress or finish; the task is also the event target.
 */
public class TaskEvent extends Event {
	public static final String START = "start";
	public static final String PROGRESS = "progress";
	public static final String FINISH = "finish";

	/**
	 * The same object as the target, kept typed so getTask() needs no cast.
	 */
	private Task myTask;

	public TaskEvent(String type, Task task) {
		super(type, task);
		myTask = task;
		setTarget(task);
	}

	public Task getTask() {
		return myTask;
	}
}
