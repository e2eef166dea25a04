/*
 * Manages a TimeIndicator bound to the current moment, animating x, y and skin alpha separately,
 * each over 250 ms. Each setter remembers its target and ignores a repeated value. The first
 * position call jumps, and later ones animate from wherever the view is now. In transparent mode
 * the alpha drops to 0 only while sun elevation is below 3, and each moment model change checks
 * this again. createView() must run before the setters.
 */
package yo.app.view.screen;

import rs.lib.animator.ObjectAnimator;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;

import yo.app.App;
import yo.app.model.AppModel;
import yo.lib.ui.TimeIndicator;

public class TimeIndicatorController {
	
	private App myApp;
	private boolean myIsTransparent = false;
	private ObjectAnimator myXAnimator;
	/**
	 * NaN never equals a float, so the first setTargetX call always applies.
	 */
	private float myTargetX = Float.NaN;
	private ObjectAnimator myYAnimator;
	/**
	 * Same rule as the x target, for y.
	 */
	private float myTargetY = Float.NaN;
	/**
	 * Starts at 1, so a first request for alpha 1 does nothing.
	 */
	private float myTargetAlpha = 1;
	private ObjectAnimator myAlphaAnimator;
	private TimeIndicator myView;
	
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateTransparent();
		}
	};

	public TimeIndicatorController(App app) {
		myApp = app;
	}
	
	public TimeIndicator createView() {
		AppModel model = myApp.getModel();
		myView = new TimeIndicator(model.getMomentModel().moment);
		model.getMomentModel().onChange.add(onMomentModelChange);
		updateTransparent();
		return myView;
	}
	
	public void dispose() {
		// Only the moment model listener needs removing, since no motion listener is attached to
		// this view.
		if (myView != null) {
			AppModel model = myApp.getModel();
			model.getMomentModel().onChange.remove(onMomentModelChange);
		}
	}

	final void updateTransparent() {
		AppModel model = myApp.getModel();
		float setAlpha = 1;
		// Elevation 3 or more counts as day; below that, alpha 0 needs transparent mode as well.
		boolean isDay = !(model.getMomentModel().astro.sunMoonState.sunPosition.elevation < 3);
		if (!isDay && myIsTransparent) setAlpha = 0;
		setTargetAlpha(setAlpha);
	}

	public void setTransparent(boolean v) {
		if (myIsTransparent != v) {
			myIsTransparent  = v;
			// A transparent indicator stops taking touches.
			myView.setInteractive(!v);
			updateTransparent();
		}
	}

	public void setTargetX(float x) {
		if (myTargetX != x) {
			myTargetX = x;
			ObjectAnimator oa = myXAnimator;
			// The first call sets x directly and builds the animator; e.g. setTargetX(10) jumps,
			// then setTargetX(40) animates from the current x to 40.
			if (oa == null) {
				myView.setX(x);
				oa = ObjectAnimator.ofFloat(myView, "x");
				oa.setDuration(250);
				myXAnimator = oa;
				return;
			}
			oa.setFloatValues(x);
			// A running animation is cancelled and restarted toward the newest target.
			if (oa.isRunning()) oa.cancel();
			oa.start();
		}
	}

	public void setTargetY(float y) {
		if (myTargetY != y) {
			myTargetY = y;
			ObjectAnimator oa = myYAnimator;
			if (oa == null) {
				myView.setY(y);
				oa = ObjectAnimator.ofFloat(myView, "y");
				oa.setDuration(250);
				myYAnimator = oa;
				return;
			}
			oa.setFloatValues(y);
			if (oa.isRunning()) oa.cancel();
			oa.start();
		}
	}

	public void setTargetAlpha(float alpha) {
		DisplayObjectContainer skin = myView.getSkin();
		// With no skin yet, it returns before recording the target, so the same alpha can still be
		// applied later.
		if (skin == null) return;
		if (myTargetAlpha == alpha) return;
		myTargetAlpha = alpha;
		ObjectAnimator a = myAlphaAnimator;
		// Built once against the skin present on the first call, then reused.
		if (a == null) {
			a = ObjectAnimator.ofFloat(skin, "alpha");
			a.setDuration(250);
			myAlphaAnimator = a;
		}
		a.setFloatValues(alpha);
		if (a.isRunning()) a.cancel();
		a.start();
	}

	public TimeIndicator getView() {
		return myView;
	}
}
