/*
 * Routes Android touch events through the stage's tree to the onMotion signals of interactive
 * containers. A down or pointer-down event, or any event while nothing is pressed, looks for the
 * topmost visible interactive container under the point and dispatches to it and then to the
 * stage. On a down or pointer-down event that container is also recorded as pressed. Later events
 * go straight to the pressed container, whatever the finger's position, until an up, cancel or
 * pointer-up event clears it. Dispatch climbs to parents for as long as a handler marks the event
 * transparent.
 */
package rs.lib.pixi;

import android.view.MotionEvent;

import rs.lib.D;
import rs.lib.controls.RsControl;

public class InteractionManager {

	private final Stage myStage;

	/**
	 * Captured on a press; it receives every following event of that gesture and is cleared on
	 * release or cancel.
	 */
	private DisplayObjectContainer myPressedContainer = null;

	public InteractionManager(Stage stage) {
		myStage = stage;
	}
	
	public void onTouchEvent(MotionEvent event, long ms) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:

			RsMotionEvent ev = new RsMotionEvent(event, ms);
			// A fresh search runs on a press, or when no press is held, for example a move that
			// arrives without an earlier down.
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN || myPressedContainer == null) {
				DisplayObjectContainer target = deepFindTarget(myStage, ev, false);
				// When no interactive container is under the point, the stage becomes the target.
				if (target == null) {
					target = myStage;
				}
				if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
					myPressedContainer = target;
					if (target != null) {
						target.myHit = true;
					}
				}
				// The stage is dispatched to last, so it receives every event that takes this
				// path.
				if (target != null && target != myStage) {
					dispatchEvent(target, ev);
				}
				dispatchEvent(myStage, ev);
			} else {
				// Updating myHit before dispatch lets handlers tell whether the finger is still
				// inside the pressed container, for example after dragging off a button.
				myPressedContainer.myHit = hitTest(myPressedContainer, event.getX(), event.getY());
				ev.target = myPressedContainer;
				dispatchEvent(myPressedContainer, ev);
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
					myPressedContainer = null;
				}
			}
			break;
		}
	}
	
	/**
	 * Searches container children from the last to the first and returns the first match found in
	 * any subtree. The parent itself is returned only when no child matched, the parent is
	 * interactive and the point hits it. An invisible container hides its whole subtree.
	 */
	private DisplayObjectContainer deepFindTarget(DisplayObjectContainer parent, RsMotionEvent ev, boolean isInteractive) {		
		if (!parent.isVisible()) {
			return null;
		}
		int n = parent.children.size();
		for (int i=n-1; i >= 0; i--) {
			DisplayObject child = parent.getChildAt(i);
			if (child instanceof DisplayObjectContainer) {
				boolean isParentInteractive = parent.isInteractive() || isInteractive;
				DisplayObjectContainer target = deepFindTarget((DisplayObjectContainer)child, ev, isParentInteractive);
				if (target != null) {
					return target;
				}
			}
		}
		if (!parent.isInteractive()) {
			return null;
		}
		if (hitTest(parent, ev.getX(), ev.getY())) {		
			return parent;
		}
		return null;
	}

	private void dispatchEvent(DisplayObjectContainer target, RsMotionEvent ev) {		
		if (!target.isInteractive()) {
			D.severe("InteractionManager.dispatchEvent(), target is not interactive, target=" + target);
		}
		while (target != null) {
			if (target.isInteractive()) {
				target.myHit = hitTest(target, ev.getX(), ev.getY());
				// Each handler starts with transparent cleared; setting it passes the event to the
				// next interactive ancestor, otherwise dispatch stops here.
				ev.transparent = false;
				ev.target = target;
				target.onMotion.dispatch(ev);
				if (ev.transparent) {
					target = target.parent;
				}
				else {
					return;
				}
				
			}
			else {
				target = target.parent;
			}
		}
	}

	private boolean hitTest(DisplayObject displayObject, float x, float y) {		
		// Only objects with a hitArea, Sprites and RsControls can be hit; any other object never
		// is.
		if (displayObject.hitArea == null && 
			!(displayObject instanceof Sprite) &&
			!(displayObject instanceof RsControl)
		) {
			return false;
		}
		
		// Convert the point to the object's local coordinates with the inverse world transform
		float[] wt = displayObject.getWorldTransform();
		float a = wt[0];
		float b = wt[1];
		float c = wt[3];
		float d = wt[4];
		float tx = wt[2];
		float ty = wt[5];

        // Inverse of the determinant ad - bc of the 2x2 linear part.
        float id = 1 / ((a * d) + c * -b);

		// Example: scale 2 and translation (10,20) give a=d=2, b=c=0, tx=10, ty=20 and id=0.25.
		// The point (30,40) gives x1 = -20*0.25 + 0.5*30 = 10 and y1 = -40*0.25 + 0.5*40 = 10.
		float x1 = (b * ty - d * tx) * id + (d * id * x - b * id * y);
		float y1 = (a * -ty + tx * c) * id + (a * id * y - c * id * x);

        return displayObject.hitTest(x1, y1);
    }
}
