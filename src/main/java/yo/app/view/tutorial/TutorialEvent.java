package yo.app.view.tutorial;

import rs.lib.event.Event;

/**
 * End of a tutorial step: success is true when the user did what the step asked, false when the
 * step was cancelled.
 */
public class TutorialEvent extends Event {
	public static final String FINISH = "finish";

	public boolean success;

	public TutorialEvent(boolean success) {
		super(FINISH);
		// The type is always FINISH; success tells the two endings apart.
		this.success = success;
	}
}
