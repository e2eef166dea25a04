/*
 * Base for a tutorial step. start marks the step started and calls doStart. cancel and complete
 * call doFinish only if the step was started, then dispatch onFinish with a TutorialEvent carrying
 * false or true respectively.
 */
package yo.app.view.tutorial;

import rs.lib.event.Signal;

public abstract class TutorialStepController {
	public Signal onFinish;
	protected TutorialController myHost;
	private boolean myIsStarted = false;

	public TutorialStepController(TutorialController controller) {
		myHost = controller;
		onFinish = new Signal();
	}

	protected abstract void doStart();

	public void start() {
		myIsStarted = true;
		doStart();
	}

	private void finish() {
		if (myIsStarted) {
			doFinish();
		}
	}

	protected abstract void doFinish();

	public void cancel() {
		finish();
		onFinish.dispatch(new TutorialEvent(false));
	}

	public void complete() {
		finish();
		onFinish.dispatch(new TutorialEvent(true));
	}

	public void layout() {
		// override to update layout
	}
}
