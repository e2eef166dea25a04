package yo.app.view.tutorial;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Listens to a step's onFinish and leads on to what follows it.
 */
public abstract class TutorialTransition implements EventListener {

	@Override
	public void onEvent(Event event) {
		// Listen only to TutorialEvents; any other event fails this cast.
		onFinish(((TutorialEvent)event).success);
	}

	public abstract void onFinish(boolean success);
}
