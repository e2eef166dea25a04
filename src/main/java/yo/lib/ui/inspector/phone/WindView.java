/*
 * Holds the inspector's wind display: a medium speed text, a small state text and an arrow, all on
 * one row 10 dpi-scaled units from the top. Layout right-aligns the arrow and the state text, and
 * places the speed text left of the arrow with a margin.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;
import yo.lib.ui.ArrowControl;

public class WindView extends RsControl {
	public BitmapText speedTxt;
	public BitmapText stateTxt;
	public ArrowControl arrow;

	public WindView() {
		BitmapText f = DisplayUtil.createSimpleTextField("medium");
		speedTxt = f;
		addChild(speedTxt);

		f = DisplayUtil.createSimpleTextField("small");
		f.align = 0;
		stateTxt = f;
		addChild(stateTxt);

		Sprite arrowImage = YoLibrary.getThreadInstance().uiAtlas.createImage("arrow1");
		arrowImage.filtering = 1;
		arrow = new ArrowControl(arrowImage);
		// The arrow starts at pi/6 radians, 30 degrees, until WindPart sets a direction.
		arrow.setDirection((float)(Math.PI/6f));
		addChild(arrow);
	}

	@Override
	protected void doLayout() {
		float dpi = DeviceProfile.dpiScale;
		float arrowMargin = 0; 
		float margin = 10f * dpi;
		float y = 10 * dpi;
		
		if (arrow.isVisible()) {
			arrow.setX((float)Math.floor(getWidth() - arrow.getWidth() - arrowMargin));
            // TODO: review align
			arrow.setY((float)Math.floor(y));
		}
		
        BitmapText fmt = speedTxt;
		if (fmt.isVisible()) {
			// The speed text is placed from the arrow's x, so the arrow must be positioned first;
			// with a dpi scale of 2, the gap is 20.
			fmt.setX((float)Math.floor(arrow.getX() - fmt.getWidth() - margin));
            // TODO: review align
			fmt.setY((float)Math.floor(y));
		}

		BitmapText f2 = stateTxt;
		if (f2.isVisible()) {
			f2.setX((float)Math.floor(getWidth() - f2.getWidth()));
            // TODO: review align
			f2.setY((float)Math.floor(y));
		}

	}

}
