/*
 * A standalone control that positions a speed text, a state text and a direction arrow within its
 * own width; it holds no data itself. Callers set the text, visibility and direction through the
 * public fields, and doLayout places whichever parts are visible.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;
import yo.lib.ui.ArrowControl;
import yo.lib.ui.YoMobileStyle;

public class WindView extends RsControl {
	public BitmapText speedTxt;
	public BitmapText stateTxt;
	public ArrowControl arrow;

	public WindView() {
		BitmapText txt = speedTxt = DisplayUtil.createSimpleTextField("Tahoma");
		txt.align = 2;
		txt.setShadow(YoMobileStyle.shadow);
		addChild(txt);

		txt = stateTxt = DisplayUtil.createSimpleTextField("Tahoma");
		txt.setShadow(YoMobileStyle.shadow);
		addChild(txt);

		Sprite sprite = YoLibrary.getThreadInstance().uiAtlas.createImage("arrow1");
		arrow = new ArrowControl(sprite);
		arrow.setDirection(0.5235987755982988f);
		addChild(arrow);
	}

	/**
	 * The speed text starts at the left and fills the width, less the arrow's width plus gap and
	 * padding when the arrow is visible; the arrow is pinned to the right edge inside the padding.
	 * With width 200, an arrow 20 wide and a dpiScale of 1, the speed text gets 200 - (4 + 20 + 4)
	 * = 172 and the arrow sits at x 176. The state text uses the same top offset and spans the
	 * width less the padding.
	 */
	@Override
	protected void doLayout() {
		float gap = 4 * DeviceProfile.dpiScale;
		float padding = 4 * DeviceProfile.dpiScale;
		float topPadding = 10 * DeviceProfile.dpiScale;
		BitmapText txt = speedTxt;
		if (txt.isVisible()) {
			txt.setX(0);
			txt.setY(topPadding);
			float w = getWidth();
			if (arrow.isVisible()) {
				w -= gap + arrow.getWidth() + padding;
			}
			txt.setWidth(w);
		}
		if (arrow.isVisible()) {
			arrow.setX(getWidth() - arrow.getWidth() - padding);
			arrow.setY(topPadding);
		}
		txt = stateTxt;
		if (txt.isVisible()) {
			txt.setX(0);
			txt.setY(topPadding);
			txt.setWidth(getWidth() - padding);
		}
	}
}
