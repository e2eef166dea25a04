/*
 * Turns raw stage motion events into four gestures: time scrubbing, horizontal view scrolling, a
 * single tap that toggles the full HUD, and a double tap that returns to live time. onStageTouch
 * routes down, move and up events to handlers that share the pressed, dragged and double-touch
 * flags. A timer set to the system double-tap timeout tells taps apart. Movement beyond the touch
 * slop becomes a drag whose steps, and the inertia that continues after release, all pass through
 * onStep. start must run after the app view and screen exist, and dispose expects them to still
 * exist.
 */
package yo.app.view;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.thread.RsThreadManager;
import rs.lib.ui.InertiaScrollHelper;
import rs.lib.ui.InertiaScrollHelperEvent;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.model.AppModel;
import yo.app.view.screen.AppScreen;
import yo.host.Host;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsUi;

public class StageTouchController {
	boolean myIsTooManyTouches = false;
	private InertiaScrollHelper myInertiaScrollHelper;
	public Signal onStageSwipeStart;
	public Signal onStageSwipeEnd;
	

	
	boolean myIsPressed = false;
	private boolean myIsDragged = false;
	private boolean myIsOneFingerDragging;
	private App myApp;

	private EventListener onInertiaScrollStep = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			InertiaScrollHelperEvent e = (InertiaScrollHelperEvent)event;
			onStep(e.driveX);
			// The swipe-end signal fires once inertia has run out.
			if(!myInertiaScrollHelper.isRunning()) {
				onStageSwipeEnd.dispatch(null);
			}
		}
	};
	private Point myDragTouchPoint;
	private boolean myIsDoubleTouch = false;
	private Timer myDetouchTimer;

	public boolean actionsEnabled = true;
	
	private EventListener onStageTouch = new EventListener() {
		@Override
		public void onEvent(Event event) {
			RsMotionEvent rme = (RsMotionEvent)event;
			MotionEvent e = rme.getMotionEvent();
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onActionDown(rme);
				break;
			case MotionEvent.ACTION_MOVE:
				onActionMove(e);
				break;
			case MotionEvent.ACTION_UP:
				onActionUp(e);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
		}
	};
	
	public StageTouchController(App app) {
		myApp = app;
		// The timeout equals the system double-tap timeout, so a second down arriving while this
		// timer runs counts as a double tap.
		myDetouchTimer = new Timer(ViewConfiguration.getDoubleTapTimeout(), 1);
		myDetouchTimer.onTick.add(onDetouchTime);
		
		myInertiaScrollHelper = new InertiaScrollHelper();
		myInertiaScrollHelper.onStep.add(onInertiaScrollStep);
		
		onStageSwipeStart = new Signal();
		onStageSwipeEnd = new Signal();
		
	}
	
	public void dispose() {
		if (myApp == null) throw new RuntimeException("myApp is null");
		if (myApp.getView() == null) throw new RuntimeException("myApp.getView() is null");
		if (myApp.getView().screen == null) throw new RuntimeException("myApp.getView().screen is null, app.isDestroyRequested()=" + myApp.isDestroyRequested());
		myApp.getView().screen.yostage.onMotion.remove(onStageTouch);
		myInertiaScrollHelper.onStep.remove(onInertiaScrollStep);
		
		myInertiaScrollHelper.dispose();
		myInertiaScrollHelper = null;
	}
	
	public void start() {
		myApp.getView().screen.yostage.setInteractive(true);
		myApp.getView().screen.yostage.onMotion.add(onStageTouch);
	}
	
	final void onActionDown(RsMotionEvent event) {
		myIsPressed = true;
		myDragTouchPoint = new Point(event.getX(), event.getY());

		// A new touch halts any inertia left from the previous swipe.
		myInertiaScrollHelper.stop();
		
		// A down that arrives during a double touch or a drag is flagged as too many touches, and
		// the double-touch state is cleared.
		if (myIsDoubleTouch || myIsDragged) {
			myIsTooManyTouches = true;
			myIsDoubleTouch = false;
		} else {
			myIsDoubleTouch = myDetouchTimer.isRunning();
		}
		
		if (myIsDoubleTouch) {
			// A double tap stops inertia and restarts the timer; onActionUp calls goLive only if
			// the finger lifts before the timer expires.
			stop();
			myDetouchTimer.reset();
			myDetouchTimer.start();
		} else {	
			myDetouchTimer.reset();
			myDetouchTimer.start();
			myInertiaScrollHelper.touchBegin(event.getMotionEvent());
		}
	}
	
	final void onActionMove(MotionEvent e) {
		// While a double touch is active, moves are ignored.
		if (myIsDoubleTouch) return;
		if (!myIsDragged) {
			if (myDragTouchPoint == null) return;
			Point dragEndPoint = new Point(e.getX(), e.getY());
			float dx = myDragTouchPoint.x - dragEndPoint.x;
			float dy = myDragTouchPoint.y - dragEndPoint.y;
			float d = (float) Math.sqrt(dx*dx+dy*dy);
			int thresholdPx = ViewConfiguration.get(Host.geti()).getScaledTouchSlop();
			// Drags start only beyond the touch slop: dx 6 and dy 8 give d = 10, which a slop of
			// 16 ignores.
			if (d < thresholdPx) return;
			myIsDragged = true;
			// Stopping the timer keeps a drag from later being taken for a tap.
			myDetouchTimer.stop();

			// Only a single finger with pointer id 0 scrubs time; other drags scroll the view.
			myIsOneFingerDragging = e.getPointerCount() == 1 && e.getPointerId(0) == 0;
			// The delta tells whether the finger moves right to left.
			onStageSwipeStart.dispatch(new DeltaEvent("swipeStart", Boolean.valueOf(dx > 0)));
		}
		if (!myIsDragged ) return;
		// Measured from the last move and positive when moving right, which is the opposite sign
		// of the dx used for the swipe-start delta.
		float dx = e.getX() - myDragTouchPoint.x;
		myDragTouchPoint.x = e.getX();

		onStep(dx);
		myInertiaScrollHelper.touchDrag(e);
	}
	
	final void onActionUp(MotionEvent event) {
		myIsPressed = false;
		myDragTouchPoint = null;
		myIsDragged = false;
		// A double tap counts only if the finger lifts while the timer is still running.
		if(myIsDoubleTouch) {
			if (myDetouchTimer.isRunning()) {
				myDetouchTimer.stop();
				onDoubleTouch();
			}
			myIsDoubleTouch = false;
		} else {
			// Every release without a double touch starts inertia and signals swipe end, even a
			// plain tap.
			myInertiaScrollHelper.start();
			onStageSwipeEnd.dispatch(null);
		}
	}

	private EventListener onDetouchTime = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			// The tap toggles the HUD only if the finger has been lifted when the double-tap timeout
			// expires.
			if (myIsPressed) return;
			onSingleDetouch();
		}
	};

	
	private void onDoubleTouch() {
		if(actionsEnabled) myApp.getController().getMomentController().goLive();
	}
	
	final void onStep(float dx) {
		if (myIsOneFingerDragging) {
			stepTime(dx);
		} else {
			stepViewScrollX(dx);
			
		}
		// Deferred work on the current thread is applied after each step, whether the step comes
		// from a drag or from inertia.
		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
	}
	
	private void stepTime(float dx) {
		AppModel model = myApp.getModel();
		float dtInches = dx/DeviceProfile.dpi;
		// The debug value replaces the default of 5 hours per inch only when virtual reality is on
		// and the value is not NaN.
		float hoursPerInch = OptionsDebug.isVirtualReality() && !Float.isNaN(D.dragHoursPerInch) ? D.dragHoursPerInch : 5;
		long dt = (long)(hoursPerInch*3600*1000);
		// At dpi 160, dx = 80 is 0.5 inch; at 5 hours per inch that is 18,000,000 ms per inch, so
		// dt is 9,000,000 ms, or 2.5 hours forward.
		dt = (long)(dtInches * dt);
		long instantMs = model.getMomentModel().moment.requestLocalTime().getTime() + dt;
		myApp.getController().getMomentController().setInstantLocalTimeMs(instantMs);
	}

	private void stepViewScrollX(float dx) {
		AppScreen view = myApp.getView().screen;
		
		float dxInch = dx / DeviceProfile.dpi;
		float offset = view.getYoStageScrollXRatio();
		// One inch of finger travel spans the whole 0 to 1 range. For example, offset 0.5 with dx
		// = 80 at dpi 160 gives 0, and the result is clamped to the range.
		float value = offset - 1 * dxInch;
		if (value <0) value = 0;
		if (value >1) value = 1;
		view.setYoStageScrollXRatio(value);
		
	}
	final void onSingleDetouch() {
		if (actionsEnabled) {
		AppScreen view = myApp.getView().screen;
		// The new HUD state is stored and the screen is invalidated and applied before it shows or
		// hides the HUD.
		boolean value = !OptionsUi.isFullHud();
		OptionsUi.setFullHud(value);
		view.invalidate();
		view.apply();
		if (value) view.showFullHud();
		else view.hideFullHud();
		}
	}

	public void stop() {
		myInertiaScrollHelper.stop();
	}

}
