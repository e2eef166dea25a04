/*
 * Base control that keeps an explicit size, where NaN means automatic, apart from the actual size
 * used for layout and clamps automatic sizes to min and max. The first stage add runs init, which
 * applies the stage's theme, then doInit, then afterInit. invalidate queues the control with the
 * stage's control manager, and validate later runs doValidate and doLayout once. Adding or
 * removing a child invalidates everything. Several calls throw or log when made off the control's
 * thread, and hitTest widens the touch area to a minimum size.
 */
package rs.lib.controls;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Stage;

public class RsControl extends DisplayObjectContainer {

	/**
	 * Flag for invalidate(int): the layout is to be redone.
	 */
	public static final int LAYOUT_INVALID = 1;

	/**
	 * NaN marks a side as automatic, sized by setSizeInternal from measured content.
	 */
	float explicitWidth = Float.NaN;
	float explicitHeight = Float.NaN;

	protected float actualWidth = 0;
	protected float actualHeight = 0;

	protected float myMinWidth = 0;
	protected float myMinHeight = 0;

	protected float myMaxWidth = Integer.MAX_VALUE;
	protected float myMaxHeight = Integer.MAX_VALUE;
	
	/**
	 * Minimum touch width
	 */
	public float minTouchWidth = 0;
	
	/**
	 * Minimum touch height
	 */
	public float minTouchHeight = 0;

	private boolean myIsDisposed = false;
	private boolean myIsInitialized = false;
	private boolean myIsValid = true;
	protected boolean myIsAllInvalid = false;
	protected boolean myIsSizeInvalid = false;

	public Signal afterInit = new Signal();
	
	/**
	 * Dispatched on: {@link #setSizeInternal(float, float, boolean)}
	 */
	public Signal onResize = new Signal();
	
	public Signal onVisibleChange = new Signal();

	public RsControl() {
		// Construction throws when the control's thread is the main-thread controller's thread.
		if(thread == RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("RsControll was created on the main thread");
		}
	}
	
	/**
	 * doDispose runs before the flag is set; after that validate does nothing.
	 */
	public final void dispose() {
		doDispose();
		myIsDisposed = true;
	}
	
	protected void doDispose() {
		
	}

	public void init() {
		// A wrong thread or a second call is only logged; a second call also skips the theme and
		// doInit.
		if(thread != Thread.currentThread()) D.severeStackTrace("RsControl.init() bad thread=" + Thread.currentThread());
		if(myIsInitialized) {
			D.severe("RsControl.init() control is already initialized(), skipped, control=" + this);
			return;
		}
		RsTheme theme = Stage.getThreadInstance().getControlManager().theme;
		if(theme != null) theme.initControl(this);
		else D.severeStackTrace("RsControl.init() theme missing");
		myIsInitialized = true;
		doInit();
		afterInit.dispatch(null);
	}

	@Override
	protected void doStageAdded() {
		// Every stage add invalidates, but init runs only the first time.
		if(!myIsInitialized) init();
		invalidate();
	}

	@Override
	protected void doStageRemoved() {
	}

	protected void doInit() {
	}

	public void setBounds(float x, float y, float w, float h) {
		// Compares the actual size, so a control at that size that was auto-sized is not given an
		// explicit size.
		if(getX() != x || getY() != y || actualWidth != w || actualHeight != h) {
			this.setX(x);
			this.setY(y);
			this.setSize(w, h);
		}
	}

	public void setBounds2(Rectangle v) {
		this.setBounds(v.x, v.y, v.width, v.height);
	}

	/**
	 * Both sides become explicit; passing NaN makes a side automatic again.
	 */
	public void setSize(float width, float height) {
		explicitWidth = width;
		explicitHeight = height;
		setSizeInternal(width, height, true);
	}

	protected boolean setSizeInternal(float width, float height, boolean updateDisplay) {
		boolean changed = false;

		// An explicit side ignores min and max; an automatic one is clamped, so min 50, max 200
		// and width 30 give 50.
		float w = !Float.isNaN(explicitWidth) ? explicitWidth : Math.min(myMaxWidth, Math.max(myMinWidth, width));
		float h = !Float.isNaN(explicitHeight) ? explicitHeight : Math.min(myMaxHeight, Math.max(myMinHeight, height));

		if(actualWidth != w) {
			actualWidth = w;
			changed = true;
		}
		if(actualHeight != h) {
			actualHeight = h;
			changed = true;
		}
		// onResize fires on any change, even when updateDisplay is false.
		if(changed) {
			if(updateDisplay) this.invalidate();
			if(updateDisplay) this.invalidateSize();
			Event event = new Event("resize");
			onResize.dispatch(event);
		}
		return changed;
	}

	public void setWidth(float value) {
		if(explicitWidth == value) return;
		// The NaN check is needed because NaN == NaN is false, so the line above never catches it.
		if(Float.isNaN(value) && Float.isNaN(explicitWidth)) return;
		explicitWidth = value;
		setSizeInternal(explicitWidth, actualHeight, true);
	}

	public void setHeight(float value) {
		if(explicitHeight == value) return;
		if(Float.isNaN(value) && Float.isNaN(explicitHeight)) return;
		explicitHeight = value;
		setSizeInternal(actualWidth, explicitHeight, true);
	}

	/**
	 * A fixed height is an explicit one, so layout no longer sizes it.
	 */
	public boolean isFixedHeight() {
		return !Float.isNaN(explicitHeight);
	}

	public void setFixedHeight(float value) {
		setHeight(value);
	}

	public float getWidth() {
		return actualWidth;
	}

	public float getHeight() {
		return actualHeight;
	}

	protected void doLayout() {
	}

	public void invalidate() {
		myIsValid = false;
		// Off stage the control is only flagged; the manager queues it once it is on a stage.
		if(stage != null) {
			if(thread != stage.thread) {
				throw new RuntimeException("RsControl.invalidate(), thread mismatch, myThread=" + thread);
			}
			if(thread != Thread.currentThread()) {
				throw new RuntimeException("RsControl.invalidate(), thread mismatch, myThread=" + thread);
			}
			stage.getControlManager().invalidateControl(this);
		}
	}

	/**
	 * LAYOUT_INVALID redoes the layout on the next validation, as invalidate() does.
	 */
	public void invalidate(int flags) {
		invalidate();
	}

	public void validate() {
		if(thread != Thread.currentThread()) throw new RuntimeException("RsControl.init() validate, bad thread=" + Thread.currentThread() + ", myThread=" + thread);
		// The flags are cleared only after doValidate, so layout code can still read them.
		if(myIsValid || myIsDisposed || stage == null) return;
		myIsValid = true;
		doValidate();
		myIsAllInvalid = false;
		myIsSizeInvalid = false;
	}

	protected void doValidate() {
		doLayout();
	}

	public void apply() {
		validate();
	}

	@Override
	public void addChild(DisplayObject child) {
		super.addChild(child);
		invalidateAll();
	}

	@Override
	public void removeChild(DisplayObject child) {
		super.removeChild(child);
		invalidateAll();
	}

	public boolean isInitialized() {
		return myIsInitialized;
	}

	public void invalidateAll() {
		myIsAllInvalid = true;
		invalidate();
	}

	public void invalidateSize() {
		myIsSizeInvalid = true;
		invalidate();
	}

	public void setMinWidth(float value) {
		if(myMinWidth != value) {
			myMinWidth = value;
			invalidate();
		}
	}

	public void setMinHeight(float value) {
		if(myMinHeight != value) {
			myMinHeight = value;
			invalidate();
		}
	}
	
	public void setMaxWidth(float value) {
		if(myMaxWidth != value) {
			myMaxWidth = value;
			invalidate();
		}
	}
	
	public void setMaxHeight(float value) {
		if(myMaxHeight != value) {
			myMaxHeight = value;
			invalidate();
		}
	}
	
	@Override
	public void setVisible(boolean value) {
		if(isVisible() != value) {
			super.setVisible(value);
			onVisibleChange.dispatch(null);
		}
	}
	
	@Override
	public boolean hitTest(float x, float y) {
		float w = getWidth();
		float h = getHeight();

		float ux1 = 0;
		float uy1 = 0;

		// Centers a minimum touch box on the control: for a 20x20 control with a minimum of 44, dx
		// = 10 - 22 = -12, so x hits in the open range (-12, 32).
		float dx = getWidth()/2 - minTouchWidth/2;
		float dy = getHeight()/2 - minTouchHeight/2;

		ux1 += Math.min(0, dx);
		uy1 += Math.min(0, dy);

		float uw = Math.max(w, minTouchWidth);
		float uh = Math.max(h, minTouchHeight);

		return super.hitTest(x, y) || (x > ux1 && x < ux1 + uw && y > uy1 && y < uy1 + uh);
	}

}
