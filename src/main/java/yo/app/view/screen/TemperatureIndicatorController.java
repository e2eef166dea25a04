/*
 * Owns a TemperatureIndicator view and animates its y position and its skin's alpha, each over 250
 * ms. createView() must run before the setters, which use myView without a null check. In
 * transparent mode the skin fades to alpha 0 only while sun elevation is below 3, and each moment
 * model change checks this again. Transparent mode also makes the view non-interactive. dispose()
 * removes the listeners only if a view was created.
 */
package yo.app.view.screen;

import rs.lib.animator.ObjectAnimator;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;

import yo.app.App;
import yo.app.model.AppModel;
import yo.lib.ui.TemperatureIndicator;

public class TemperatureIndicatorController {

	private App myApp;
	private boolean myIsTransparent = false;
	private ObjectAnimator myPosAnimator;
	/**
	 * NaN never equals any float, so the first setTargetY call always counts as a change.
	 */
	private float myTargetY = Float.NaN;
	/**
	 * Starts at 1, so a first request for alpha 1 starts no animation.
	 */
	private float myTargetAlpha = 1;
	private ObjectAnimator myAlphaAnimator;
	TemperatureIndicator myView;
	
	/**
	 * Consumes down, move and up events so they stop at the indicator instead of reaching later
	 * listeners; other event types pass on.
	 */
	private EventListener onMotion = new EventListener() {
		@Override
		public void onEvent(Event e) {
			RsMotionEvent event = (RsMotionEvent)e;
			
			switch (event.getType()) {
				case RsMotionEvent.MOUSE_DOWN:
					event.stopImmediatePropagation();
					break;
				case RsMotionEvent.MOUSE_MOVE:
					event.stopImmediatePropagation();
					break;
				case RsMotionEvent.MOUSE_UP:
					event.stopImmediatePropagation();
					break;
			}
	    	
		}
	};
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateTransparent();
		}
	};

	public TemperatureIndicatorController(App app) {
		myApp = app;
	}
	
	public TemperatureIndicator createView() {
		AppModel model = myApp.getModel();
		myView = new TemperatureIndicator(model.getMomentModel());
		myView.setVisible(true);
		myView.name = "temperature indicator";
		
		myView.setInteractive(true);
		myView.onMotion.add(onMotion);
		model.getMomentModel().onChange.add(onMomentModelChange);
		updateTransparent();
		
		return myView;
	}
	
	public void dispose() {
		if (myView != null) {
			myView.onMotion.remove(onMotion);
			AppModel model = myApp.getModel();
			model.getMomentModel().onChange.remove(onMomentModelChange);
		}
	}
	
	public void setTransparent(boolean v) {
		if (myIsTransparent != v) {
			myIsTransparent  = v;
			myView.setInteractive(!v);
			updateTransparent();
		}
	}
	
	final void updateTransparent() {
		AppModel model = myApp.getModel();
		float setAlpha = 1;
		// Day means elevation 3 or more, so 2.9 counts as night; a NaN elevation also counts as
		// day, because the comparison is false.
		boolean isDay = !(model.getMomentModel().astro.sunMoonState.sunPosition.elevation < 3);
		if (!isDay && myIsTransparent) setAlpha = 0;
		setTargetAlpha(setAlpha);
	}

	public void setTargetY(float y) {
		if (myTargetY != y) {
			myTargetY = y;
			// The first call jumps straight to y and builds the animator; later calls animate,
			// e.g. setTargetY(100) jumps, then setTargetY(200) animates from the current y to 200.
			if (myPosAnimator == null) {
				myView.setY(y);
				ObjectAnimator a = ObjectAnimator.ofFloat(myView, "y");
				a.setDuration(250);
				myPosAnimator = a;
				return;
			}
			myPosAnimator.setFloatValues(y);
			// A running animation is cancelled and restarted toward the new value, so repeated
			// calls never queue up.
			if (myPosAnimator.isRunning()) myPosAnimator.cancel();
			myPosAnimator.start();
		}
	}

	public void setTargetAlpha(float alpha) {
		myView.validate(); // validate to establish correct skin
		DisplayObjectContainer skin = myView.getSkin();
		// With no skin, it returns before recording the target, so a later call with the same
		// alpha still applies.
		if (skin == null) return;
		if (myTargetAlpha == alpha) return;
		myTargetAlpha = alpha;
		ObjectAnimator a;
		if (myAlphaAnimator == null) {
			a = ObjectAnimator.ofFloat(skin, "alpha");
			a.setDuration(250);
			myAlphaAnimator = a;
		} else {
			a = myAlphaAnimator;
			// After validation the skin may be a different object, so the animator is pointed at
			// the current skin before it starts.
			if (a.getTarget() != skin) a.setTarget(skin);
		}
		a.setFloatValues(alpha);
		if (a.isRunning()) a.cancel();
		a.start();
	}

	public TemperatureIndicator getView() {
		return myView;
	}
}
