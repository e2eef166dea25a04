/*
 * Builds the app's YoStage and keeps it in step with options, device tilt and sleep requests.
 * afterPreload, which needs a finished landscape load task, initializes the stage, applies
 * options, selects the landscape and records any load error. It then subscribes to option and
 * parallax changes, and dispose removes those subscriptions. Sleep requests are counted so that
 * nested callers pause and resume play in pairs.
 */
package yo.host.view;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.Range;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Point;
import rs.lib.sound.RsSoundManager;

import yo.host.controller.AccelerometerController;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * Controller for YoStage.
 *
 */
public class YoStageController {
	private EventListener onOptionsChange = new OptionsChangeListener(this);
	private EventListener onParallaxRotationChange = new ParallaxRotationListener(this);

	YoStage myYoStage;
	private int mySleepCounter = 0;
	private AccelerometerController myAccelerometerController;

	public YoStageController(YoStage stage) {
		myYoStage = stage;
	}
	
	public static YoStage create(String cachePath, MomentModel model, PixiRenderer pixiRenderer, RsSoundManager soundManager) {
		// Range from the smaller side of the smallest screen to the larger side of the largest,
		// e.g. smallest 720x1280 and largest 1440x2560 give Range(720, 2560).
		Range stageRange = new Range(Math.min(DeviceProfile.getSmallestScreenSize().x, DeviceProfile.getSmallestScreenSize().y), Math.max(DeviceProfile.getLargestScreenSize().x, DeviceProfile.getLargestScreenSize().y));
		
		YoStage stage = new YoStage(model, pixiRenderer, stageRange, soundManager);
		stage.name = "YoStage";

		stage.getModel().name = "YoStage App";
		stage.getModel().clipDir = "clip";

		return stage;
	}

	public void afterPreload(LandscapeLoadTask task) {
		myYoStage.init();
		glReflectOptions();

		Landscape landscape = task.landscape;
		Exception error = task.getError();
		
		myYoStage.selectLandscape(landscape);
		if (error != null) {
			myYoStage.setLandscapeError(error);
		}

		// The accelerometer controller is used only if it was set before this call; otherwise
		// rotation is never followed.
		if (myAccelerometerController != null) {
			reflectRotation();
			myAccelerometerController.onParallaxRotationChange.add(onParallaxRotationChange);
		}

		Options.geti().onChange.add(onOptionsChange);
	}

	final void glReflectOptions() {
		myYoStage.getClassicSky().cloudsBox.cumulusClouds.getAmelieController()
				.setEnabled(OptionsGeneral.isFunEnabled());
	}

	final void reflectRotation() {
		Point point = myAccelerometerController.getParallaxRotation();
		myYoStage.setParallaxRotation(point.x, point.y);
	}
	
	public void dispose() {
		Options.geti().onChange.remove(onOptionsChange);
		if (myAccelerometerController != null) {
			myAccelerometerController.onParallaxRotationChange.remove(onParallaxRotationChange);
		}
	}

	/**
	 * Play stops while the count is zero or above before the increment, and the count always
	 * grows, so two requests need two releases before play resumes.
	 */
	public void requestSleep() {
		if (mySleepCounter >= 0) {
			if (myYoStage != null) {
				myYoStage.setPlay(false);
			}
			else {
				D.severe("YoStageController.requestSleep(), YoStage missing");
			}
		}
		mySleepCounter++;
	}

	public void releaseSleep() {
		// Must be called on the stage thread; a wrong thread is only logged, and the count still
		// changes.
		if (Thread.currentThread() != myYoStage.thread) D.severeStackTrace("releaseSleep(), not GL thread");
		mySleepCounter--;
		if (mySleepCounter <= 0) {
			if (myYoStage != null) {
				myYoStage.setPlay(true);
			}
			else {
				D.severe("YoStageController.releaseSleep(), YoStage missing");
			}
		}
	}

	public void setAccelerometerController(AccelerometerController accelerometerController) {
		myAccelerometerController = accelerometerController;
	}
}
