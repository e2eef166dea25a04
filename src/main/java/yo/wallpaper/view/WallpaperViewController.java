package yo.wallpaper.view;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Stage;

import yo.host.model.options.Options;
import yo.host.view.WaitScreenController;
import yo.lib.ui.screen.wait.WaitScreen;
import yo.wallpaper.WallpaperController;

/**
 * Coordinates the wallpaper's view: keeps the screen the size of the stage and owns the wait
 * screen, which is shown while a location or a landscape loads.
 */
public class WallpaperViewController {
	private WallpaperController myController;
	private Stage myStage;
	private WaitScreenController myWaitScreenController;

	private EventListener onStageResize = new EventListener() {
		@Override
		public void onEvent(Event event) {
			layout();
		}
	};

	/**
	 * The screen lays out again, as the inspector is shown or hidden by the options.
	 */
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// The screen is only touched from the GL thread's queue, whatever thread the options
			// change arrives on.
			myController.getEngine().glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					myController.getEngine().getView().screen.invalidate();
				}
			});
		}
	};

	public WallpaperViewController(WallpaperController controller) {
		myController = controller;
	}

	/**
	 * Only does work if afterPreload() set the stage.
	 */
	public void dispose() {
		if (myStage == null) return;
		myStage.onResize.remove(onStageResize);
		Options.geti().onChange.remove(onOptionsChange);
		// The wait screen is created in afterPreload() along with the stage, so it exists whenever
		// myStage is set.
		myWaitScreenController.dispose();
		myWaitScreenController = null;
		myStage = null;
	}

	/**
	 * The screen is sized before the resize listener is attached, so it starts with the right
	 * size even if no resize event comes. The scene is ready by now, so the wait screen starts
	 * hidden.
	 */
	public void afterPreload() {
		WallpaperView view = myController.getEngine().getView();
		// The stage is set first. dispose() reads it as the sign that afterPreload() ran.
		myStage = view.getStage();
		view.screen.afterPreload();
		layout();
		myStage.onResize.add(onStageResize);
		Options.geti().onChange.add(onOptionsChange);

		myWaitScreenController = new WaitScreenController(view.getRenderer());
		myWaitScreenController.name = "wallpaper";
		WaitScreen waitScreen = myWaitScreenController.getView();
		// It is put on the progress page up front, so a later fade-in shows progress at once.
		waitScreen.setPage(waitScreen.requestProgressPage());
		waitScreen.instantFadeOut();
		// It is added last, so it sits above the screen on the stage.
		myStage.addChild(waitScreen);
	}

	/**
	 * This needs afterPreload() first, since both myStage and the view's screen must be set.
	 */
	final void layout() {
		myController.getEngine().getView().screen.setSize(myStage.getWidth(), myStage.getHeight());
	}

	public WaitScreenController getWaitScreenController() {
		return myWaitScreenController;
	}

	/**
	 * The sun glow is placed from the sun's coordinates on the screen, seen through the landscape.
	 */
	public void setSunCoordsEnabled(boolean value) {
		myController.getEngine().getView().screen.yostage.getSunGlowBox().setVisible(value);
	}
}
