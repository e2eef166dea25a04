/*
 * Hosts a full Inspector and a compact TemperatureIndicator, showing one at a time and morphing
 * between them. setOpen swaps which view is the visible child and moves the resize listener to it.
 * setOpenAnimated also runs a morph: the skin rectangle animates to the new view's bounds, the
 * full view's temperature text flies between its two positions, and then the new view fades in.
 * While morphing, doLayout leaves positions to the animators, and myMorphListener returns the text
 * to its parent and sets the state back to idle. Touches on the folder drive the skin's pressed
 * look and dispatch a close action on release.
 */
package yo.lib.ui.inspector;

import android.view.animation.Interpolator;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.animator.Animator;
import rs.lib.animator.AnimatorSet;
import rs.lib.animator.AnimatorListenerAdapter;
import rs.lib.animator.ObjectAnimator;
import rs.lib.animator.rs.CoordinateAnimatorController;
import rs.lib.animator.rs.RectangleObjectAnimatorController;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.ControlsEvent;
import rs.lib.controls.IPressable;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.util.RsUtil;

import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.inspector.classic.ClassicInspector;

/**
 * A control to display inspector in two modes: mini and full
 */
public class InspectorFolder extends RsControl {
	/**
	 * A tap on the folder closes the full HUD, as a tap on the stage does.
	 */
	public static final String ACTION_CLOSE = "close";
	private static final int MORPH_MS = 400;

	static int STATE_IDLE = 1;
	private static int STATE_MORPHING = 2;

	private int myStageHorizontalGap;
	private RsControl myView;
	public AlphaSkin skin;

	/**
	 * Resets the skin's y and, while the skin is hidden, sizes it to the whole folder. The
	 * myIsLayingOut check stops resizes caused by doLayout itself from invalidating again.
	 */
	private EventListener onResizeView = new EventListener() {
		public void onEvent(Event e) {
			if (skin != null) {
				skin.setY(0);
				if(skin != null && !skin.isVisible()) {
					DisplayUtil.hackSetRect(skin, 0, 0, (int) getWidth(), (int) getHeight());
				}
			}
			if (!myIsLayingOut) {
				invalidate();
			}
		}
	};

	/**
	 * Other motion types are ignored.
	 */
	private EventListener handleMotion = new EventListener() {
		public void onEvent(Event e) {
			RsMotionEvent me = (RsMotionEvent)e;
			switch (me.type) {
				case RsMotionEvent.MOUSE_DOWN:
					onTouchBegan(me);
					break;
				case RsMotionEvent.MOUSE_MOVE:
					onTouchMove(me);
					break;
				case RsMotionEvent.MOUSE_UP:
					onTouchEnd(me);
					break;
			}
		}
	};

	/**
	 * Morph completed.
	 * Returns the temperature text to the full view and restores the view alpha.
	 */
	private Animator.AnimatorListener myMorphListener = new AnimatorListenerAdapter() {
		public void onAnimationEnd(Animator animator) {
			// Clears the finished set so a later setOpen has nothing stale to cancel.
			myMorphAnimator.removeListener(this);
			myMorphAnimator = null;
            BitmapText src = myFullView.getTemperatureTxt();
			myMiniView.getTxt().setVisible(true);
			src.setX(0);
			src.setY(0);
			// The text goes back to its remembered parent at (0, 0), the position it is given
			// inside that parent.
			myFullTxtParent.addChild(src);
			myFullTxtParent.invalidate();
			myFullTxtParent.validate();
			myFullView.invalidate();
			myFullView.validate();
			// Only the view that was faded in gets full alpha back.
			if (myIsOpen) {
				myFullView.setAlpha(1);
			} else {
				myMiniView.setAlpha(1);
			}
			myState = STATE_IDLE;
		}
	};

	public Signal onAction = new Signal();
	public Signal onOpenStateChange = new Signal();

	/**
	 * Original parent of the full view's temperature text, remembered while the text is reparented
	 * to the folder for the morph.
	 */
	RsControl myFullTxtParent;
	boolean myIsOpen = false;
	/**
	 * Either STATE_IDLE or STATE_MORPHING. doLayout positions the view and the skin only when
	 * idle.
	 */
	int myState = STATE_IDLE;
	AnimatorSet myMorphAnimator;
	private boolean myIsPressed = false;
    Inspector myFullView;
    TemperatureIndicator myMiniView;
	boolean myIsLayingOut = false;
	private Point myTempPoint = new Point();
	private RectangleObjectAnimatorController mySkinRectangleAnimationController;
	private boolean myWasRotated = false;
	private CoordinateAnimatorController myTemperatureAnimatorController;
	private ObjectAnimator myFullAlphaAnimator;
	private ObjectAnimator myMiniAlphaAnimator;

	/**
	 * Both alpha animators are created once and reused; each morph sets their duration and end
	 * value.
	 */
	public InspectorFolder(Inspector fullView, TemperatureIndicator miniView) {
		myFullView = fullView;
		myMiniView = miniView;
		Interpolator interpolator = RsUtil.createDefaultInterpolator(RsSystemContext.geti().getContext());
		myFullAlphaAnimator = ObjectAnimator.ofFloat(myFullView, "alpha");
		myFullAlphaAnimator.setInterpolator(interpolator);
		myMiniAlphaAnimator = ObjectAnimator.ofFloat(myMiniView, "alpha");
		myMiniAlphaAnimator.setInterpolator(interpolator);
		setInteractive(true);
	}

	@Override
	protected void doInit() {
		if (skin != null) {

			// Index 0 keeps the skin beneath whichever view is added later.
			addChildAt(skin, 0);
			mySkinRectangleAnimationController = new RectangleObjectAnimatorController(skin);

			
		}
		onMotion.add(handleMotion);
	}

	@Override
	protected void doDispose() {
		onMotion.remove(handleMotion);
		// The folder disposes both views, so it owns them.
		myFullView.dispose();
		myMiniView.dispose();
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		myView = myIsOpen ? myFullView : myMiniView;
		addChild(myView);
	}

	@Override
	protected void doStageRemoved() {
		removeChild(myView);
		myView = null;
		super.doStageRemoved();
	}

	@Override
	public boolean hitTest(float x, float y) {
		// Delegates to the current view, shifting into its local coordinates by the view's offset.
		// Requires a current view, which exists only while the folder is on stage.
		return myView.hitTest(x - myView.getX(), y - myView.getY());
	}

	@Override
	protected void doLayout() {
		myIsLayingOut = true;

		int x;
		int w;
		int h = (int)getWidth();
		int gap = (int) (50 * DeviceProfile.dpiScale);

		if (myIsOpen) {
			x = myStageHorizontalGap;
			if (DeviceProfile.isTablet) {
				myView.validate();
				w = (int)myView.getWidth();
				x = (int) (getWidth() - w - myStageHorizontalGap);
			}
			else {
				w = (int)getWidth() - myStageHorizontalGap * 2;
				myView.validate();
			}
			myView.setWidth(w);
		}
		else {
			myView.validate();
			x = (int) (getWidth() - myView.getWidth() - myStageHorizontalGap);
			w = (int)myView.getWidth();
		}

		int height = (int)myView.getHeight();
		
		// During a morph the view position and the skin rectangle are driven by the animators, so
		// they are left untouched.
		if (myState == STATE_IDLE) {
			myView.setX(x);
			myView.setY(0);
			DisplayUtil.hackSetRect(skin, x, 0, w, height);
		}

		// The folder keeps its width and takes its height from the current view.
		setSizeInternal(getWidth(), height, false);

		myIsLayingOut = false;
		myWasRotated = false;
	}

	final void onTouchBegan(RsMotionEvent e) {
		if (!e.consumed) {
			setPressed(true);
		}
	}

	final void onTouchMove(RsMotionEvent e) {
		// Re-checks the hit so the skin stops looking pressed once the finger leaves the folder.
		reflectPress();
	}

	final void onTouchEnd(RsMotionEvent e) {
		// Close fires only if the press began here, the finger is still over the folder and the
		// event is unconsumed. The press is cleared in every case.
		if (myIsPressed && isHit() && !e.consumed) {
			onAction.dispatch(new ControlsEvent("action", ACTION_CLOSE));
		}
		setPressed(false);
	}

	public void setPressed(boolean value) {
		if (myIsPressed == value) return;
		myIsPressed = value;
		reflectPress();
	}

	public void cancelPress() {
		setPressed(false);
	}

	private void reflectPress() {
		// The skin shows pressed only while the pointer is still over the folder.
		boolean isPressed = myIsPressed && isHit();
		if (skin instanceof IPressable) {
			((IPressable)skin).setPressed(isPressed);
		}
	}

	public void setOpenAnimated(boolean value) {
		// setOpen runs first so myView is already the target view when the morph measures it. This
		// is a no-op if the folder is already in the requested state.
		if (myIsOpen != value) {
			setOpen(value);
			if (value) {
				startExpanding();
			} else {
				startShrinking();
			}
		}
	}

	public void setOpen(boolean isOpen) {
		if (myIsOpen != isOpen) {
			if (skin != null) {
				// A running morph is cancelled before the views swap.
				if (myMorphAnimator != null) {
					myMorphAnimator.cancel();
				}
			}
			myIsOpen = isOpen;
			onOpenStateChange.dispatch(null);
            RsControl view = myIsOpen ? myFullView : myMiniView;
			if (myView != view) {
				// The previous view is hidden rather than removed, and it stops feeding resize
				// events.
				if (myView != null) {
					myView.onResize.remove(onResizeView);
					myView.setVisible(false);
				}
				if (view != null && view.parent != this) {
					addChild(view);
				}
				view.setVisible(true);
				myView = view;
				view.onResize.add(onResizeView);
			}
		}
	}

	private void startExpanding() {
		// Uses the same target bounds as doLayout's open branch. The width is applied before the
		// height is re-read, so the height is measured at the final width.
		myState = STATE_MORPHING;
		
        int x = myStageHorizontalGap;
		int w;
		if (DeviceProfile.isTablet) {
			myView.validate();
			w = (int)myView.getWidth();
			x = (int) (getWidth() - w - myStageHorizontalGap);
		}
		else {
			w = (int)getWidth() - myStageHorizontalGap * 2;
			myView.validate();
		}
		int h = (int)myView.getHeight();
		
		myView.setX(x);
		myView.setWidth(w);
		myView.validate();

		h = (int)myView.getHeight();

        BitmapText src = myFullView.getTemperatureTxt();
        BitmapText dst = myMiniView.getTxt();
		// When a ClassicInspector is past its first page, the text is not flown between positions.
		boolean motionTemperature = !isInstantTemperatureMotion();

		if (motionTemperature) {
			myTempPoint.x = 0;
			myTempPoint.y = 0;
			myFullTxtParent = (RsControl)src.parent;
			// Converts the text's origin to folder coordinates before reparenting; this becomes
			// the flight target.
			DisplayUtil.localToGlobal(src, myTempPoint, myTempPoint);
			DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);

			if (myTemperatureAnimatorController == null) {
				myTemperatureAnimatorController = new CoordinateAnimatorController(src);
			}
			myTemperatureAnimatorController.setTarget(myTempPoint.x, myTempPoint.y);
			myTemperatureAnimatorController.getAnimator().setDuration(MORPH_MS);

			myFullTxtParent.removeChild(src);
			// Appended last to the folder, so the text draws above both views during the flight.
			addChild(src);

			myTempPoint.x = 0;
			myTempPoint.y = 0;
			DisplayUtil.localToGlobal(dst, myTempPoint, myTempPoint);
			DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);

			// The flight starts from the mini text's position, and the mini copy is hidden so only
			// one copy shows.
			src.setX(myTempPoint.x);
			src.setY(myTempPoint.y);

			dst.setVisible(false);
		}

		mySkinRectangleAnimationController.setTarget(x, 0, w, h);

		Interpolator interpolator = RsUtil.createDefaultInterpolator(RsSystemContext.geti().getContext());

		Animator rectangleAnimator;

		if (motionTemperature) {
			AnimatorSet animatorSet = new AnimatorSet();
			rectangleAnimator = animatorSet;
			animatorSet.setInterpolator(interpolator);
			animatorSet.playTogether(mySkinRectangleAnimationController.getAnimator(),
					myTemperatureAnimatorController.getAnimator());
		}
		else {
			rectangleAnimator = mySkinRectangleAnimationController.getAnimator();
		}
		// The rectangle phase runs for 166 ms, then the full view fades from 0 to 1 over 233 ms.
		rectangleAnimator.setDuration(166);

		myFullView.setAlpha(0);
		myFullAlphaAnimator.setDuration(233);
		myFullAlphaAnimator.setFloatValues(1);

		myMorphAnimator = new AnimatorSet();
		myMorphAnimator.setInterpolator(interpolator);
		myMorphAnimator.addListener(myMorphListener);
		myMorphAnimator.playSequentially(rectangleAnimator, myFullAlphaAnimator);
		myMorphAnimator.start();
		invalidate();
	}


	private void startShrinking() {
		// Here setOpen has already made the mini view current. It is measured and right-aligned as
		// in doLayout's closed branch, and the skin animates to those bounds.
		myState = STATE_MORPHING;

		int w;
		int h;
        // this is needed to calculate the view size and position
		myView.validate();

		int x = (int) (getWidth() - myView.getWidth() - myStageHorizontalGap);


		w = (int)myView.getWidth();
		h = (int)myView.getHeight();

		myView.setX(x);
		myView.setY(0);

		mySkinRectangleAnimationController.setTarget(x, 0, w, h);

        BitmapText src = myFullView.getTemperatureTxt();
        BitmapText dst = myMiniView.getTxt();
		dst.setVisible(false);

		myTempPoint.x = 0;
		myTempPoint.y = 0;

		DisplayUtil.localToGlobal(src, myTempPoint, myTempPoint);
		DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);

		// Placed at the same point in folder coordinates, so it does not jump when it moves from
		// its parent into the folder.
		src.setX(myTempPoint.x);
		src.setY(myTempPoint.y);

		myFullTxtParent = (RsControl)src.parent;
		myFullTxtParent.removeChild(src);
		addChild(src);

		myTempPoint.x = 0;
		myTempPoint.y = 0;

		// The mini text's position becomes the flight target.
		DisplayUtil.localToGlobal(dst, myTempPoint, myTempPoint);
		DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);

		if (myTemperatureAnimatorController == null) {
			myTemperatureAnimatorController = new CoordinateAnimatorController(src);
		}
		myTemperatureAnimatorController.setTarget(myTempPoint.x, myTempPoint.y);
		myTemperatureAnimatorController.getAnimator().setDuration(MORPH_MS);

		if (isInstantTemperatureMotion()) {
			// In instant mode the text is placed at the target at once.
			src.setX(myTempPoint.x);
			src.setY(myTempPoint.y);
		}

		myMorphAnimator = new AnimatorSet();
		myMorphAnimator.addListener(myMorphListener);
		Interpolator interpolator = RsUtil.createDefaultInterpolator(RsSystemContext.geti().getContext());
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(interpolator);
		animatorSet.playTogether(mySkinRectangleAnimationController.getAnimator(),
				myTemperatureAnimatorController.getAnimator());

		animatorSet.setDuration(166);
		// The mini view fades from 0 to 1 after the shrink phase.
		myMiniView.setAlpha(0);
		myMiniAlphaAnimator.setDuration(233);
		myMiniAlphaAnimator.setFloatValues(1);
		myMorphAnimator.playSequentially(animatorSet, myMiniAlphaAnimator);

		mySkinRectangleAnimationController.getAnimator().setDuration(MORPH_MS);
		myMorphAnimator.start();
		invalidate();
	}

	public boolean isOpen() {
		return myIsOpen;
	}

	public void setStageHorizontalGap(int stageHorizontalGap) {
		// An unchanged gap skips the relayout.
		if (myStageHorizontalGap == stageHorizontalGap) return;
		myStageHorizontalGap = stageHorizontalGap;
		invalidate();
	}

	public RsControl getView() {
		return myView;
	}

	public void wasRotated() {
		// Marks the rotation and cancels any running morph. The flag is cleared by the next
		// doLayout.
		myWasRotated = true;
		if(myMorphAnimator != null && myMorphAnimator.isRunning()) {
			myMorphAnimator.cancel();
		}
	}

	private boolean isInstantTemperatureMotion () {
		// True only for a ClassicInspector whose selected page index is above 0.
		return myFullView instanceof ClassicInspector && ((ClassicInspector)myFullView).getSelectedPageIndex() > 0;
	}
}
