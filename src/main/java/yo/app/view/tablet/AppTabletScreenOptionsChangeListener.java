package yo.app.view.tablet;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Lays the tablet screen out again after any options change, on the screen's own thread.
 */
class AppTabletScreenOptionsChangeListener implements EventListener {
	final AppTabletScreen screen;

	AppTabletScreenOptionsChangeListener(AppTabletScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onEvent(Event event) {
		// The options may change on another thread; the layout runs on the screen's thread.
		screen.getThreadController().queueEvent(new Runnable() {
			@Override
			public void run() {
				// Invalidated first, so apply lays the screen out again.
				screen.invalidate();
				screen.apply();
			}
		});
	}
}
