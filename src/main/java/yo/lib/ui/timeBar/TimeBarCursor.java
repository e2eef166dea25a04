/*
 * A cursor that shows either a live skin or a current skin, takes the shown skin's size as its
 * own, and sets its pivot near the skin's horizontal middle.
 */
package yo.lib.ui.timeBar;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObjectContainer;

public class TimeBarCursor extends RsControl {
	private DisplayObjectContainer myCurrentSkin;
	private DisplayObjectContainer myLiveSkin;
	private DisplayObjectContainer mySkin;

	public TimeBarCursor(TimeBar timebar) {
		name = "cursor";
	}

	@Override
	protected void doLayout() {
		// Skips layout while off stage; the pivot x is half of the skin width less 4 scaled units.
		if (this.stage == null) return;


		if (mySkin != null) {
			setPivotX((DisplayUtil.hackGetWidth(mySkin) - 4 * DeviceProfile.dpiScale) / 2);
			setPivotY(0);
		}
	}


	/**
	 * Swaps the skin only when it changes; a skin set later through setLiveSkin or setCurrentSkin
	 * appears only after the live state flips.
	 */
	public void setLive(boolean value) {
		DisplayObjectContainer skin = value ? myLiveSkin : myCurrentSkin;

		if (mySkin != skin) {
			if (mySkin != null) removeChild(mySkin);

			mySkin = skin;

			if (mySkin != null) addChild(mySkin);

			setSizeInternal(DisplayUtil.hackGetWidth(mySkin), DisplayUtil.hackGetHeight(mySkin), false);

			invalidateAll();
		}
	}

	public void setLiveSkin(DisplayObjectContainer skin) {
		myLiveSkin = skin;
		invalidateAll();
	}

	public void setCurrentSkin(DisplayObjectContainer skin) {
		myCurrentSkin = skin;
		invalidateAll();
	}
}
