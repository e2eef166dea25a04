package rs.lib.controls;

import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;

/**
 * Control holding one content control over a skin. Without a set size it wraps the content plus
 * the side paddings; with one, the content gets that size less the paddings. The skin always
 * covers the whole control.
 */
public class RsSkinnedContainer extends RsControl {

	public float paddingLeft = 0;
	public float paddingRight = 0;

	protected DisplayObjectContainer myDefaultSkin;

	/**
	 * The skin shown now, picked by doPickSkin().
	 */
	protected DisplayObjectContainer mySkin;
	/**
	 * Set by invalidateSkin() and cleared only by updateSkin().
	 */
	protected boolean myIsInvalidSkin = false;
	protected boolean myIsPressed = false;

	private RsControl myContent;

	private EventListener onContentResize = new EventListener() {
		@Override
		public void onEvent(Event e) {
			invalidate();
		}
	};

	/**
	 * content may be null; subclasses then add and place their own children.
	 */
	public RsSkinnedContainer(RsControl content) {
		myContent = content;
		if (content != null) {
			addChild(content);
			content.onResize.add(onContentResize);
		}
	}

	public RsControl getContent() {
		return myContent;
	}

	/**
	 * The skin shown now; null until the first layout has picked it.
	 */
	public DisplayObjectContainer getSkin() {
		return mySkin;
	}

	public boolean isPressed() {
		return myIsPressed;
	}

	public void setDefaultSkin(DisplayObjectContainer skin) {
		if (myDefaultSkin == skin) return;
		myDefaultSkin = skin;
		invalidateSkin();
	}

	public void setPressed(boolean value) {
		if (myIsPressed == value) return;
		myIsPressed = value;
		// The current skin shows the pressed state at once, before the next layout.
		if (mySkin instanceof IPressable) ((IPressable)mySkin).setPressed(value);
		// Subclasses may pick another skin while pressed.
		invalidateSkin();
	}

	protected void invalidateSkin() {
		myIsInvalidSkin = true;
		invalidate();
	}

	protected DisplayObjectContainer doPickSkin() {
		return myDefaultSkin;
	}

	/**
	 * Swaps in the skin doPickSkin() gives, below the content.
	 */
	protected void updateSkin() {
		myIsInvalidSkin = false;
		DisplayObjectContainer skin = doPickSkin();
		if (skin != mySkin) {
			// A skin that is no longer a child of this container is left where it is.
			if (mySkin != null && mySkin.parent == this) removeChild(mySkin);
			mySkin = skin;
			// Index 0 keeps the skin below the content.
			if (skin != null) addChildAt(skin, 0);
		}
		// Also applied when the skin is unchanged, so a newly picked skin starts in the current
		// pressed state.
		if (skin instanceof IPressable) ((IPressable)skin).setPressed(myIsPressed);
	}

	@Override
	protected void doLayout() {
		// The skin is picked first, so the size set at the end reaches the new skin.
		if (myIsInvalidSkin) updateSkin();
		float w = paddingLeft + paddingRight;
		float h = 0;
		if (myContent != null) {
			// For example, a width of 200 with paddings of 10 gives the content 180. The height is
			// passed whole, because there are no vertical paddings.
			if (!Float.isNaN(explicitWidth)) myContent.setWidth(explicitWidth - paddingLeft - paddingRight);
			if (!Float.isNaN(explicitHeight)) myContent.setHeight(explicitHeight);
			// Validated now, so the size read below is current.
			myContent.validate();
			myContent.setX(paddingLeft);
			myContent.setY(0);
			w += myContent.getWidth();
			h = myContent.getHeight();
		}
		// Without content, the container is as wide as the two paddings and 0 high.
		setSizeInternal(w, h, false);
		if (mySkin != null) DisplayUtil.hackSetSize(mySkin, actualWidth, actualHeight);
	}
}
