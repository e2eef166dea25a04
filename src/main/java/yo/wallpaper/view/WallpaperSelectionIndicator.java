/*
 * Shows the current location's name for a short time whenever that name changes. A location change
 * listener compares the new name with the displayed text. Only a different name updates the text,
 * shows it and restarts the hide timer, and every change invalidates the owning screen so its
 * layout can recenter the indicator. When the timer ticks, the text is hidden, the timer is
 * stopped and a render is requested. Disposal removes both listeners and stops the timer.
 */
package yo.wallpaper.view;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.ILayout;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;

public class WallpaperSelectionIndicator extends RsFlowContainer {


	private static final long HIDE_TIMEOUT_MS = 2000; // 2sec
	public BitmapText locationTxt;
	WallpaperScreen myScreen;
	Timer myHideTimer;
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Location loc = myScreen.getEngine().getModel().getLocation();
			loc.getLocationId();
			String name = loc.getInfo().getName();
			// An unchanged name skips the update, so repeated events neither reshow the text nor
			// restart the timer.
			if (!RsUtil.equal (locationTxt.getText(), name))
			{
				locationTxt.setText(name);
				locationTxt.setVisible(true);
				invalidate();
				myHideTimer.reset();
				myHideTimer.start();
			}
			// Runs even when the name is unchanged, so the screen lays out again on every location
			// change.
			myScreen.invalidate();
		}
	};
	
	private EventListener onHideTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			locationTxt.setVisible(false);
			invalidate();
			// The timer is stopped after hiding, so it stays idle until the next name change
			// restarts it.
			myHideTimer.stop();
			myScreen.getEngine().requestRender();
		}
	};

	public WallpaperSelectionIndicator (WallpaperScreen box) {
		super(createLayout());

		myScreen = box;

		
		locationTxt = DisplayUtil.createSimpleTextField("medium");
		// Starting with empty text means the first event with a non-empty name counts as a change
		// and shows it.
		locationTxt.setText("");
		addChild(locationTxt);
	
		myHideTimer = new Timer(HIDE_TIMEOUT_MS, 1);
		myHideTimer.onTick.add(onHideTick);
		
		// Requires the engine model to already hold a location when the indicator is constructed.
		Location loc = myScreen.getEngine().getModel().getLocation();
		loc.onChange.add(onLocationChange);
	}
	
	@Override
	protected void doDispose()
	{
		myScreen.getEngine().getModel().getLocation().onChange.remove(onLocationChange );
		myHideTimer.onTick.remove(onHideTick);
		myHideTimer.stop();
		myHideTimer = null;
	}

	private static ILayout createLayout () {
		VerticalLayout v = new VerticalLayout();
		return v;
	}

}
