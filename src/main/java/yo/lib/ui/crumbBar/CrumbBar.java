/*
 * Lays out a horizontal row of indicator sprites centred in the control. The sprite at
 * mySelectedIndex uses the selected texture and the rest share myCrumbTexture. Setters only store
 * values and invalidate; doLayout then grows or shrinks the pool of plain sprites to myCount - 1
 * and positions them.
 */
package yo.lib.ui.crumbBar;

import java.util.ArrayList;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;

public class CrumbBar extends RsControl {
	private Texture myCrumbTexture;
	private int myCount = 0;
	private int mySelectedIndex = 0;
	private Sprite mySelectedCrumb;
	/**
	 * Holds only the unselected sprites; the selected one is mySelectedCrumb and is never in this
	 * list.
	 */
	private ArrayList myCrumbs = new ArrayList();

	@Override
	protected void doLayout () {
		if (myCrumbTexture == null || mySelectedCrumb == null) return;
		int n = myCrumbs.size();
		// Pops sprites from the end until the list holds myCount - 1; e.g. 5 stored with myCount 3
		// removes 3 and leaves 2.
		if (myCount != 0 && myCount - 1 < myCrumbs.size()) {
			for (int i = myCount - 1; i < n; i++) {
				Sprite crumb = (Sprite)myCrumbs.remove(myCrumbs.size() - 1);
				removeChild(crumb);
			}
		}
		if (myCount - 1 > n) {
			for (int i = n; i < myCount - 1; i++) {
				Sprite crumb = new Sprite(myCrumbTexture);
				myCrumbs.add(crumb);
				addChild(crumb);
			}
		}
		if (mySelectedIndex < myCount) {
			float dx = 32 * DeviceProfile.dpiScale;
			float dy = 8 * DeviceProfile.dpiScale;
			int crumbIndex = 0;
			for (int i = 0; i < myCount; i++) {
				Sprite crumb;
				if (mySelectedIndex == i) {
					crumb = mySelectedCrumb;
				} else {
					crumb = (Sprite)myCrumbs.get(crumbIndex);
					crumbIndex++;
				}
				// Crumbs are spaced dx apart around the centre; e.g. myCount 4 with dpiScale 1
				// gives offsets of -48, -16, 16 and 48 px from the middle, before half the crumb
				// width is subtracted.
				crumb.setX((float)Math.floor(getWidth() / 2 + (i - (myCount/2) + 0.5) * dx - crumb.getWidth() / 2));
				crumb.setY((float)Math.floor(dy - crumb.getHeight() / 2));
			}
			float height = mySelectedCrumb.getHeight();
			height += 8 * DeviceProfile.dpiScale;
			height += 2;
			// Height becomes the selected sprite's height plus 8 dp and 2 px; the width is kept.
			setSizeInternal(getWidth(), height, false);
		}
	}

	public void setCount (int value) {
		if (myCount == value) return; 
		myCount = value;
		invalidate();
	}

	public void setSelectedIndex (int value) {
		if (mySelectedIndex == value) return;
		mySelectedIndex = value;
		invalidate();
	}

	public void setSelectedCrumbTexture (Texture sample) {
		if (mySelectedCrumb != null) {
			removeChild(mySelectedCrumb);
		}
		mySelectedCrumb = new Sprite(sample);
		addChild(mySelectedCrumb);
		invalidate();
	}

	public void setCrumbTexture (Texture sample) {
		myCrumbTexture = sample;
		invalidate();
	}
}
