/*
 * Header bar laid out in one row: an optional background stretched to full size, a left button at
 * sideGap, a title starting at a fixed dpi-scaled offset and a right button flush with the right
 * edge, all vertically centered.
 */
package yo.app.view.screen;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObjectContainer;

public class Header extends RsControl {
	public float sideGap = 0;
	public RsButton leftButton;
	public RsButton rightButton;
	private DisplayObjectContainer myBackgroundSkin;
	private RsControl myTitle;

	public Header() {
		leftButton = new RsButton();
		leftButton.name = "leftButton";
		addChild(leftButton);
		
		rightButton = new RsButton();
		rightButton.name = "rightButton";
		addChild(rightButton);
	}
	
	@Override
	protected void doInit() {
	}
	
	@Override
	protected void doLayout() {
		// Layout is skipped until the header is on a stage.
		if (stage == null) return;
		if (myBackgroundSkin != null) {
			myBackgroundSkin.setX(0);
			myBackgroundSkin.setY(0);
			DisplayUtil.hackSetSize(myBackgroundSkin, getWidth(), getHeight());
		}
		int x = (int)Math.floor(sideGap);
		if (leftButton != null) {
			RsControl c = leftButton;
			c.validate();
			c.setHeight(getHeight());
			c.setX(x);
			c.setY((float)Math.floor(getHeight() / 2 - c.getHeight() / 2));
			x += c.getWidth();
		}
		// The title start is fixed rather than following the left button: 144 scaled by dpiScale,
		// or 208 on tablets.
		float titleX= 144 * DeviceProfile.dpiScale;
		if (DeviceProfile.isTablet) {
			titleX = 208 * DeviceProfile.dpiScale;
		}

		if (rightButton != null) {
			RsControl c = rightButton;
			c.validate();
			c.setHeight(getHeight());
			// x now holds the right button's left edge, which bounds the title. Example: a width
			// of 1000, a right button 96 wide and dpiScale 1 give x = 904, so the title below is
			// 760 wide starting at 144.
			x = (int)Math.floor(getWidth() - c.getWidth());
			c.setX(x);
			c.setY((float)Math.floor(getHeight() / 2 - c.getHeight() / 2));
		}
		
		if (myTitle != null) {
			RsControl c = myTitle;
			c.validate();
			c.setWidth(x - titleX);
			c.setHeight(getHeight());
			c.setX(titleX);
			c.setY((float)Math.floor(getHeight() / 2 - c.getHeight() / 2));
		}
	}
	
	public void setBackgroundSkin(DisplayObjectContainer skin) {
		if (myBackgroundSkin != null) {
			removeChild(myBackgroundSkin);
		}
		myBackgroundSkin = skin;
		// Index 0 keeps the skin behind the buttons and the title.
		addChildAt(skin, 0);
		invalidate();
	}

	public void setTitle(RsControl c) {
		// Only one title is accepted; a second call logs an error and is ignored.
		if (myTitle != null) {
			D.severe("title is already added");
			return;
		}
		myTitle = c;
		addChild(c);
		invalidate();
	}

	public RsControl getTitle() {
		return myTitle;
	}
	
}
