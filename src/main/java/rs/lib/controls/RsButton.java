/*
 * Turns motion events into a two-state button: a touch down enters STATE_DOWN, and a touch up
 * while still over the button returns to STATE_UP and dispatches onAction. State, skin and icon
 * setters only set flags and call invalidate; doLayout, run on validation, swaps in the pending
 * skin and icon, auto-sizes and positions skin, icon and label. A skin that implements IPressable
 * also gets a pressed flag whenever the state or pointer position changes. The down look is either
 * a separate down skin or the default skin rotated half a turn.
 */
package rs.lib.controls;

import rs.lib.display.DisplayUtil;
import rs.lib.display.RenderArea;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.util.RsUtil;

public class RsButton extends RsControl {

	public static int ICON_ALIGN_LEFT = 0;
	public static int ICON_ALIGN_CENTER = 1;
	public static int ICON_ALIGN_RIGHT = 2;

	public static String STATE_UP = "up";
	public static String STATE_DOWN = "down";

	private boolean myIsInvalidSkin = false;
	private boolean myIsInvalidIcon = false;

	private String myCurrentState = STATE_UP;
	private DisplayObjectContainer myDefaultSkin;
	private DisplayObjectContainer myDownSkin;
	private DisplayObjectContainer myCurrentSkin;
	private Sprite myDefaultIcon;
	private Sprite myCurrentIcon;
	private BitmapText myLabel;
	private int myIconAlign = ICON_ALIGN_CENTER;

	private float myGap = 0;

	private float myPaddingLeft = 0;
	private float myPaddingTop = 0;
	private float myPaddingRight = 0;
	private float myPaddingBottom = 0;

	private boolean myIsReverseDownSkin = false;

	public String fontName = "medium";

	private RenderArea myRenderArea;

	public Signal onAction = new Signal();
	public Signal onChange = new Signal();

	/**
	 * A disabled button handles nothing. Down and up events are consumed, and every event seen is
	 * marked transparent before returning.
	 */
	private EventListener onMotionSignal = new EventListener() {
		@Override
		public void onEvent(Event event) {
			RsMotionEvent motionEvent = (RsMotionEvent)event;
			if(!myIsEnabled) {
				motionEvent.transparent = true;
				return;
			}
			if(motionEvent.isDown()) {
				motionEvent.consumed = true;
				onTouchBegan(motionEvent);
			}
			else if(motionEvent.isMove()) {
				onTouchMove(motionEvent);
			}
			else if(motionEvent.isUp()) {
				motionEvent.consumed = true;
				onTouchEnd(motionEvent);
			}
			
			motionEvent.transparent = true;
		}
	};

	public RsButton() {
		setInteractive(true);
		onMotion.add(onMotionSignal);
	}

	final void onTouchBegan(RsMotionEvent event) {
		setState(STATE_DOWN);
		event.transparent = true;
	}

	final void onTouchMove(RsMotionEvent event) {
		reflectPress();
	}

	/**
	 * An up with no prior down, for example after cancelPress, is ignored; onAction fires only if
	 * the pointer still hits the button on release.
	 */
	final void onTouchEnd(RsMotionEvent event) {
		if(!RsUtil.equal(myCurrentState, STATE_DOWN)) {
			event.transparent = true;
			return;
		}
		setState(STATE_UP);
		if(this.isHit()) onAction.dispatch(null);
	}

	/**
	 * Cancel press without producing "action".
	 */
	public void cancelPress() {
		if(RsUtil.equal(myCurrentState, STATE_DOWN)) setState(STATE_UP);
	}

	/**
	 * The skin shows pressed only while down and under the pointer, so dragging off un-presses it
	 * and dragging back presses it again.
	 */
	private void reflectPress() {
		if(myCurrentSkin instanceof IPressable) {
			((IPressable)myCurrentSkin).setPressed(myCurrentState == STATE_DOWN && this.isHit());
		}
	}

	@Override
	public void doLayout() {
		if(myRenderArea != null) {
			myRenderArea.invalidateRender();
		}

		// Pending skin and icon swaps run before auto-sizing so the measurement uses the current
		// children.
		if(myIsInvalidSkin) updateSkin();
		if(myIsInvalidIcon) updateIcon();

		autoSizeIfNeeded();

		float h = actualHeight;
		// shared by icon and label; a centered icon leaves its x for the label
		float x = 0;

		if(myCurrentSkin != null) {
			DisplayUtil.hackSetSize(myCurrentSkin, actualWidth, actualHeight);

			// Position and pivot both go to the half size, so the half-turn rotation happens about
			// the center and the skin stays in place; a 100x40 button gets pivot and position (50,
			// 20).
			if(myIsReverseDownSkin && RsUtil.equal(myCurrentState, STATE_DOWN)) {
				myCurrentSkin.setX((float)Math.floor(getWidth()/2f));
				myCurrentSkin.setY((float)Math.floor(getHeight()/2f));
				myCurrentSkin.setPivotX((float)Math.floor(getWidth()/2f));
				myCurrentSkin.setPivotY((float)Math.floor(getHeight()/2f));
				myCurrentSkin.setRotation((float)Math.PI);
			}
			else {
				myCurrentSkin.setX(0);
				myCurrentSkin.setY(0);
				myCurrentSkin.setPivotX(0);
				myCurrentSkin.setPivotY(0);
				myCurrentSkin.setRotation(0);
			}
		}

		// A centered icon sits at width/2 - iconWidth/2, e.g. 38 for a 24 wide icon on a 100 wide
		// button; a right icon follows left padding, label and gap.
		if(myCurrentIcon != null) {
			if(RsUtil.equal(myIconAlign, ICON_ALIGN_LEFT)) {
				x = 0;
			}
			if(RsUtil.equal(myIconAlign, ICON_ALIGN_CENTER)) {
				x = getWidth()/2 - myCurrentIcon.getWidth()/2;
			}
			if(RsUtil.equal(myIconAlign, ICON_ALIGN_RIGHT)) {
				x = myPaddingLeft + (myLabel != null ? myLabel.getWidth() : 0) + myGap;
			}
			float y = getHeight()/2 - myCurrentIcon.getHeight()/2;
			myCurrentIcon.setX((float) Math.floor(x));
			myCurrentIcon.setY((float) Math.floor(y));
		}

		if(myLabel != null) {
			// A left icon puts the label after paddingLeft, icon and gap; a right icon puts it at
			// paddingLeft.
			if(myCurrentIcon != null) {
				if(RsUtil.equal(myIconAlign, ICON_ALIGN_LEFT)) {
					x = myPaddingLeft + myCurrentIcon.getX() + myCurrentIcon.getWidth() + myGap;
				}
				else if(RsUtil.equal(myIconAlign, ICON_ALIGN_RIGHT)) {
					x = 0 + myPaddingLeft;
				}
			}
			else {
				x = myPaddingLeft;
			}

			// Centers the label in the padded height: height 40, label 20, top padding 4, bottom 0
			// gives 4 + (40 - 20 - 4 - 0)/2 = 12.
			float y = myPaddingTop + (h - myLabel.getHeight() - myPaddingTop - myPaddingBottom)/2;

			myLabel.setX((float) Math.floor(x));
			myLabel.setY((float) Math.floor(y));
		}
	}

	/**
	 * Returns false when both sides are explicit. Otherwise it measures icon, gap and label plus
	 * padding: icon 24, gap 8, label 60 and padding 10 on each side give a width of 112.
	 */
	private boolean autoSizeIfNeeded() {
		if(!Float.isNaN(explicitWidth) && !Float.isNaN(explicitHeight)) return false;

		boolean autoFitWidth = Float.isNaN(explicitWidth);
		boolean autoFitHeight = Float.isNaN(explicitHeight);

		float w = 0;
		float h = 0;

		if(myCurrentIcon != null) {
			if(autoFitWidth) {
				w += myGap;
				w += myCurrentIcon.getWidth();
			}
			h = myCurrentIcon.getHeight();
		}
		if(myLabel != null) {
			if(autoFitWidth) {
				w += myLabel.getWidth();
			}
			if(autoFitHeight) {
				h = Math.max(h, myLabel.getHeight());
			}
		}

		w += myPaddingLeft + myPaddingRight;
		h += myPaddingTop + myPaddingBottom;

		// updateDisplay is false because this runs inside doLayout; setSizeInternal still keeps
		// any explicit side over the measured one.
		return setSizeInternal(w, h, false);
	}

	public void setState(String state) {
		// The pressed flag is pushed to the current skin at once, before the skin swap that waits
		// for the next layout.
		if(RsUtil.equal(myCurrentState, state)) return;
		myCurrentState = state;
		myIsInvalidSkin = true;
		reflectPress();
		this.invalidate();
	}

	public void setDefaultSkin(DisplayObjectContainer skin) {
		if(myDefaultSkin == skin) return;
		myDefaultSkin = skin;
		myIsInvalidSkin = true;
		this.invalidate();
	}

	public void setDownSkin(DisplayObjectContainer skin) {
		if(myDownSkin == skin) return;
		myDownSkin = skin;
		myIsInvalidSkin = true;
		this.invalidate();
	}

	public void setReverseDownSkin(boolean value) {
		myIsReverseDownSkin = value;
		myIsInvalidSkin = true;
		invalidate();
	}

	private void updateSkin() {
		myIsInvalidSkin = false;

		DisplayObjectContainer skin;
		// The down skin is used only when reverse mode is off and one is set; otherwise the
		// default skin stays, rotated in doLayout when reverse mode is on.
		if(RsUtil.equal(myCurrentState, STATE_DOWN) && !myIsReverseDownSkin && myDownSkin != null) {
			skin = myDownSkin;
		}
		else {
			skin = myDefaultSkin;
		}

		if(myCurrentSkin != skin) {
			if(myCurrentSkin != null) this.removeChild(myCurrentSkin);
			myCurrentSkin = skin;
			// Index 0 keeps the skin behind icon and label.
			if(skin != null) addChildAt(skin, 0);
		}
	}

	/**
	 * Creates the label once with fontName; changing fontName later does not affect an existing
	 * label.
	 */
	public BitmapText requestLabel() {
		if(myLabel == null) {
			myLabel = DisplayUtil.createSimpleTextField(fontName);
			this.addChild(myLabel);
			invalidate();
		}
		return myLabel;
	}

	public void setLabel(BitmapText value) {
		if(myLabel != null) this.removeChild(myLabel);
		myLabel = value;
		if(myLabel != null) addChild(myLabel);
		invalidateAll();
	}

	public BitmapText getLabel() {
		return myLabel;
	}

	public void setDefaultIcon(Sprite value) {
		myDefaultIcon = value;
		myIsInvalidIcon = true;
		invalidate();
	}

	/**
	 * The current icon is removed and the default one added even when they are the same sprite.
	 */
	private void updateIcon() {
		myIsInvalidIcon = false;
		Sprite icon = myDefaultIcon;
		if(myCurrentIcon != null) this.removeChild(myCurrentIcon);
		myCurrentIcon = icon;
		if(icon != null) this.addChild(icon);
	}

	public void setIconAlign(int value) {
		if(myIconAlign != value) {
			myIconAlign = value;
			invalidate();
		}
	}

	public void setGap(float value) {
		if(myGap != value) {
			myGap = value;
			invalidate();
		}
	}

	public void setPaddingLeft(float value) {
		if(myPaddingLeft != value) {
			myPaddingLeft = value;
			invalidate();
		}
	}

	public void setPaddingTop(float value) {
		if(myPaddingTop != value) {
			myPaddingTop = value;
			invalidate();
		}
	}

	public void setPaddingRight(float value) {
		if(myPaddingRight != value) {
			myPaddingRight = value;
			invalidate();
		}
	}

	public void setPaddingBottom(float value) {
		if(myPaddingBottom != value) {
			myPaddingBottom = value;
			invalidate();
		}
	}

	/**
	 * Package-private so the motion listener can read it.
	 */
	boolean myIsEnabled = true;

	public void setEnabled(boolean value) {
		if(myIsEnabled != value) {
			myIsEnabled = value;
			setInteractive(value);
			invalidate();
		}
	}

	/**
	 * The render area is only stored; doLayout asks it to re-render on each layout.
	 */
	public void setRenderArea(RenderArea value) {
		if(myRenderArea != value) {
			if(myRenderArea != null) {
			}
			myRenderArea = value;
		}
	}

}
