/*
 * Builds the header, using a LocationButtonController's view as its title, and routes its two
 * buttons. The left button opens the landscape organizer and the right button opens the overflow
 * menu, both queued to the main thread controller. With D.VIDEO_CAPTURE set, the right button
 * instead toggles day swipe capture at once.
 */
package yo.app.view.screen;

import android.annotation.SuppressLint;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.App;
import yo.app.view.AppViewController;

@SuppressLint("RtlHardcoded")	
public class HeaderController {
	public HeaderController(App app) {
		myApp = app;
	}
	
	public Header createView() {
		Header h = new Header();
		myView = h;
		
		myLocationButtonController = new LocationButtonController(myApp, h);
		h.setTitle(myLocationButtonController.getView());
		
		h.leftButton.onAction.add(onLeftButtonAction);
		h.rightButton.onAction.add(onRightButtonAction);
		
		return h;
	}
	
	private EventListener onLeftButtonAction = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// The view controller is looked up on the calling thread and captured for the queued
			// runnable.
			final AppViewController vc = myApp.getController().getViewController();
			RsSystemContext rc = RsSystemContext.geti();
			rc.mainThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					vc.openLandscapeOrganizer();
				}
			});
		}
	};
	
	private EventListener onRightButtonAction = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			if (D.VIDEO_CAPTURE) {
				myApp.getController().switchDaySwipeCaptureEnabled();
				return;
			}
			RsSystemContext rc = RsSystemContext.geti();
			rc.mainThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					myApp.getController().getOverflowMenuController().open();
					}
				}
			);
		}
	};
	
	public void dispose() {
		if (myLocationButtonController != null) {
			myLocationButtonController.dispose();
		}
	}
	
	private LocationButtonController myLocationButtonController;

	private Header myView;

	public RsControl getView() {
		return myView;
	}
	
	App myApp;
}
