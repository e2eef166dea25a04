/*
 * Shows a finger image pointing at the temperature indicator as a hint to touch the inspector
 * folder, and ends the hint once the folder moves. start subscribes to moment changes and folder
 * motion, then arms a timer with SHOW_DELAY. The timer's first tick calls show, which creates the
 * image on the stage and subscribes to layout, resize and visibility signals. From then on,
 * updateVisible and layout react to those signals. finish runs on folder motion or dispose: it
 * records completion in OptionsGeneral and detaches every listener, and no listener is attached
 * when start finds no indicator.
 */
package yo.app.view.tutorial;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.display.DisplayUtil;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Stage;
import rs.lib.time.Moment;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.view.AppView;
import yo.app.view.screen.AppScreen;
import yo.host.model.options.OptionsGeneral;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.screen.wait.WaitScreen;

public class TutorialInspectorTouchController {
    private static final long SHOW_DELAY = 30000;
	private App myApp;
	private DisplayObjectContainer myFingerImage;
	private TemperatureIndicator myIndicator;
	InspectorFolder myInspectorFolder;
	/**
	 * Cleared on the first tick so that show runs only once, even if the timer keeps ticking.
	 */
	boolean myIsWaitingForShow = true;
	private float mySpriteScale;
	private EventListener onMomentChange = e -> {
		updateVisible();
	};
	
	private EventListener onScreenAfterLayout = e -> {
		layout();
	};
	
	private EventListener onResize = e -> {
		layout();
	};
	

	private EventListener onIndicatorExpandableChange = e -> {
		updateVisible();
		
	};
	
	
	private EventListener onHudVisibleChange = e -> {
		updateVisible();
	};
	
	
	private EventListener onInspectorFolderMotion = event -> {
		onInspectorFolderTouch();
	};
	
	
	private EventListener onStageResize = e -> {
		layout();
	};
	
	
	private EventListener onWaitScreenVisibleChange = e -> {
		updateVisible();
	};
	
	
	/**
	 * Fires when the timer elapses; any tick after the first does nothing.
	 */
	private EventListener tick = event -> {
		if (myIsWaitingForShow) {
			myIsWaitingForShow = false;
			show();
		}
	};
	
	Timer myTimer;

	public TutorialInspectorTouchController(App app) {
		myApp = app;
	}
	
	public void dispose() {
		finish();
	}
	
	/**
	 * Everything is armed only when the folder controller provides an indicator, so myTimer stays
	 * null otherwise and finish returns early.
	 */
	public void start() {
		AppView view = myApp.getView();
		AppScreen screen = view.screen;
		myIndicator = screen.getInspectorFolderController().getTemperatureIndicator();
		if (myIndicator != null) {
			myApp.getModel().getMomentModel().moment.onChange.add(onMomentChange);
			myInspectorFolder = screen.getInspectorFolderController().getView();
			myInspectorFolder.onMotion.add(onInspectorFolderMotion);
			myTimer = new Timer(SHOW_DELAY);
			myTimer.onTick.add(tick);
			myTimer.start();
		}
	}
	
	/**
	 * The scale is 2 on tablets and 1 otherwise, times dpiScale; for example, a tablet with
	 * dpiScale 1.5 gives 3. The image is added before layout and updateVisible run, because both
	 * of them use it.
	 */
	final void show() {
		AppView view = myApp.getView();
		AppScreen screen = view.screen;
		Stage stage = view.getStage();
		mySpriteScale = 1;
		if (DeviceProfile.isTablet) {
			mySpriteScale = 2;
		}
		if (myIndicator == null) {
			D.severe("Temperature indicator not found, \"Touch Inspector\" tutorial skipped");
			return;
		}
		myFingerImage = myApp.tutorialAtlasTask.getAtlas().createImage("finger");
		// The point at x=72 on the image's top edge lands exactly on the target computed in
		// layout.
		myFingerImage.setPivotX(72);
		myFingerImage.setPivotY(0);
		myFingerImage.setScaleX(mySpriteScale * DeviceProfile.dpiScale);
		myFingerImage.setScaleY(mySpriteScale * DeviceProfile.dpiScale);
		stage.addChild(myFingerImage);
		stage.onResize.add(onStageResize);
		
		layout();
		screen.getOnAfterLayout().add(onScreenAfterLayout);

		screen.getHud().onVisibleChange.add(onHudVisibleChange);
		myIndicator.onResize.add(onResize);
		myIndicator.onExpandableChange.add(onIndicatorExpandableChange);
		view.waitScreen.onVisibleChange.add(onWaitScreenVisibleChange);
		updateVisible();
	}
	
	/**
	 * Does nothing before show and after finish, while the image is null. Work is done only when
	 * the computed visibility differs from the current one, which avoids a relayout on every
	 * signal.
	 */
	final void updateVisible() {
		if (myFingerImage == null) return;
		Moment moment = myApp.getModel().getMomentModel().moment;
		AppView view = myApp.getView();
		AppScreen screen = view.screen;
		WaitScreen waitScreen = view.waitScreen;
		InspectorFolder inspectorFolderView = screen.getInspectorFolderController().getView();
		// Shown only when the indicator is expandable, the folder is closed, the HUD is visible
		// and attached, the moment is live and the wait screen is hidden.
		boolean visible = myIndicator.isExpandable() && !inspectorFolderView.isOpen() && screen.getHud().isVisible() && moment.isLive() && screen.getHud().parent != null && !waitScreen.isVisible();
		if (myFingerImage.isVisible() != visible) {
			myFingerImage.setVisible(visible);
			layout();
			// The timer is paused whenever the hint is hidden and resumed when it shows again.
			myTimer.setPlay(visible);
			if (!visible) {
				// Restores the folder to full opacity when the hint hides.
				myInspectorFolder.setAlpha(1);
			}
		}
	}

	final void onInspectorFolderTouch() {
		finish();
	}
	
	/**
	 * myTimer is set only in start when an indicator exists, so this returns early if nothing was
	 * armed.
	 */
	private void finish() {
		if (myTimer == null) return;
		myTimer.stop();
		myTimer.onTick.remove(tick);
		myInspectorFolder.setAlpha(1);
		Moment moment = myApp.getModel().getMomentModel().moment;

		myInspectorFolder.onMotion.remove(onInspectorFolderMotion);
		
		moment.onChange.remove(onMomentChange);
		
		// Records completion so the tutorial is marked as done.
		OptionsGeneral.setTutorialInspectorComplete(true);
		AppView view = myApp.getView();
		AppScreen screen = view.screen;
		Stage stage = view.getStage();

		screen.getOnAfterLayout().remove(onScreenAfterLayout);
		screen.getHud().onVisibleChange.remove(onHudVisibleChange);
		myIndicator.onResize.remove(onResize);
		myIndicator.onExpandableChange.remove(onIndicatorExpandableChange);
		screen.getInspectorFolderController().getView();
		stage.onResize.remove(onStageResize);
		view.waitScreen.onVisibleChange.remove(onWaitScreenVisibleChange);
		
		// The image exists only if show ran before finish.
		if (myFingerImage != null) {
			stage.removeChild(myFingerImage);
			myFingerImage = null;
		}
		
		
	}
	
	/**
	 * Skips the work while the image is hidden and while the indicator is detached, since its
	 * coordinates would then mean nothing.
	 */
	final void layout() {
		if (!myFingerImage.isVisible()) return;
		if (myIndicator.parent != null) {
			// validate brings the indicator's size up to date before getWidth and getHeight are
			// read.
			myIndicator.validate();
			// The target is the indicator's bottom centre plus a gap of 4*dpiScale. For example,
			// x=100, width=60, y=20, height=30 and dpiScale 2 give (130, 58) in the parent's
			// space.
			Point point = new Point(myIndicator.getX() + myIndicator.getWidth() / 2, myIndicator.getY() + myIndicator.getHeight() + 4 * DeviceProfile.dpiScale);
			// Converts the point to global coordinates, then into the finger image's parent space,
			// so the two can sit under different containers.
			DisplayUtil.localToGlobal(myIndicator.parent, point, point);
			DisplayUtil.globalToLocal(myFingerImage.parent, point, point);
			myFingerImage.setX(point.x);
			myFingerImage.setY(point.y);
		}
	}
}
