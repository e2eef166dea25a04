/*
 * Runs the tutorial as a fixed chain of steps, TimeScrollStep then LiveStep then EnjoyStep, over
 * an overlay it inserts into the stage. start builds the overlay, dims the screen and disables the
 * general UI. Each step's onFinish transition starts the next step only on success, and the last
 * one calls finish, which removes the overlay and notifies the app controller. Steps draw into the
 * overlay and text sprite through the getters, and resize layout is forwarded to the current step.
 */
package yo.app.view.tutorial;

import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.AppController;
import yo.app.view.AppView;
import yo.app.view.StageTouchController;
import yo.host.model.options.OptionsGeneral;

public class TutorialController {
	/**
	 * The step now running; replaced by each transition and cleared by finish and dispose.
	 */
	TutorialStepController myCurrentStep;
	
	private App myApp;
	private DisplayObjectContainer myOverlay;
	private DisplayObjectContainer myUnderlay;
	private DisplayObjectContainer myTextSprite;
	private Quad myBack;

	private EventListener onStageResize = new EventListener() {

		@Override
		public void onEvent(Event event) {
			layout();
		}
	};

	public TutorialController(App app) {
		myApp = app;
		myApp.getView().getStage().onResize.remove(onStageResize);
	}

	public void dispose() {
		if (myCurrentStep != null)
			myCurrentStep.cancel();
		myCurrentStep = null;

	}

	public void start() {
		// A call while the overlay exists cancels the running tutorial instead of starting a
		// second one.
		if (myOverlay != null) {
			cancel();
			return;
		}

		AppView view = myApp.getView();
		myOverlay = new DisplayObjectContainer();
		DisplayObjectContainer stage = view.getStage();
		int waitScreenIndex = stage.children.indexOf(view.waitScreen);
		// Inserted at the wait screen's index, which places the overlay just before the wait
		// screen in the child list.
		stage.addChildAt(myOverlay, waitScreenIndex);
		myUnderlay = new DisplayObjectContainer();
		myOverlay.addChild(myUnderlay);
		
		myOverlay.setInteractive(false);

		myTextSprite = new DisplayObjectContainer();
		// Added after the underlay, so text draws above the dimming quad.
		myOverlay.addChild(myTextSprite);

		myBack = new Quad();
		myBack.setColor(0);
		myBack.setAlpha(0.25f);
		myUnderlay.addChild(myBack);

		view.getStage().onResize.add(onStageResize);

		layout();
		// General UI and stage touch actions stay disabled from here until onLiveFinish or cancel
		// re-enables them.
		setGenericUiInteractive(false);
		startFirstStep();
	}

	private void cancel() {
		if (myCurrentStep != null)
			myCurrentStep.cancel();
		finish();
		// finish leaves UI interactivity untouched, so the cancel path re-enables it itself.
		setGenericUiInteractive(true);
	}

	private void finish() {
		AppView view = myApp.getView();
		DisplayObjectContainer stage = view.getStage();
		if (myOverlay != null)
			stage.removeChild(myOverlay);
		myApp.getView().getStage().onResize.remove(onStageResize);

		if (myUnderlay != null) {
			if (myBack != null)
				myUnderlay.removeChild(myBack);
		}

		// Clearing the overlay lets a later start build a fresh tutorial rather than cancel.
		myOverlay = null;
		myCurrentStep = null;
		myUnderlay = null;

		AppController controller = myApp.getController();
		controller.onTutorialFinish();
	}

	final void layout() {
		AppView view = myApp.getView();
		Stage stage = view.getStage();
		if (myCurrentStep != null)
			myCurrentStep.layout();
		int width = stage.getWidth();
		int height = stage.getHeight();
		myBack.setSize(width, height);
	}

	private void startFirstStep() {
		myCurrentStep = new TimeScrollStep(this);
		TutorialTransition transition = new TutorialTransition() {

			@Override
			public void onFinish(boolean success) {
				onTimeScrollFinish(success);
			}
		};
		myCurrentStep.onFinish.add(transition);
		myCurrentStep.start();
	}

	final void onTimeScrollFinish(boolean success) {
		// An unsuccessful finish ends the chain here, and the overlay stays in place.
		if (!success)
			return;
		myCurrentStep = new LiveStep(this);
		TutorialTransition transition = new TutorialTransition() {

			@Override
			public void onFinish(boolean success) {
				onLiveFinish(success);
			}
		};
		myCurrentStep.onFinish.add(transition);
		myCurrentStep.start();
	}

	final void onLiveFinish(boolean success) {
		if (!success)
			return;
		// The UI is re-enabled and the tutorial marked complete before the closing message, so the
		// final step runs while the app is usable again.
		setGenericUiInteractive(true);
		OptionsGeneral.setTutorialComplete(true);
		myCurrentStep = new EnjoyStep(this);
		TutorialTransition transition = new TutorialTransition() {

			@Override
			public void onFinish(boolean success) {
				onEnjoyFinish(success);
			}

		};
		myCurrentStep.onFinish.add(transition);
		myCurrentStep.start();
	}

	final void onEnjoyFinish(boolean success) {
		if (!success)
			return;
		finish();
	}

	public static int PHONE_FONT_SIZE = 35;	
	public static int TABLET_FONT_SIZE = 70;
	public static float FOREGROUND_ALPHA = 1f;

	public BitmapText createTextField(String fontName) {
		BitmapText txt = DisplayUtil.createSimpleTextField(fontName, FOREGROUND_ALPHA);
		txt.setColor(0xffffff);
		return txt;
	}

	private void setGenericUiInteractive(boolean value) {
		AppView view = myApp.getView();
		AppController controller = myApp.getController();
		StageTouchController touchController = controller.getViewController().getStageTouchController();
		touchController.actionsEnabled = value;
		view.screen.setUiEnabled(value);
	}

	public App getApp() {
		return myApp;
	}

	public DisplayObjectContainer getOverlay() {
		return myOverlay;
	}

	public DisplayObjectContainer getUnderlay() {
		return myUnderlay;
	}

	public DisplayObjectContainer getTextSprite() {
		return myTextSprite;
	}
	
}
