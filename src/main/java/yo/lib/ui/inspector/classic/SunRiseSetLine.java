/*
 * Shows today's sunrise and sunset times as two icon-and-text labels placed side by side in a
 * horizontal row. doAttach builds the row and both labels on the first attach and keeps them
 * across later detach and attach cycles. update then fills each label from the day of the host's
 * moment model. update depends on the labels existing, which attach guarantees by calling doAttach
 * before update.
 */
package yo.lib.ui.inspector.classic;

import java.util.Date;
import java.util.Locale;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.IconLabel;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;

public class SunRiseSetLine extends TabletInspectorLine {
	private IconLabel mySunriseLabel;
	private IconLabel mySunsetLabel;
	private RsFlowContainer myContainer;

	public SunRiseSetLine() {
	}

	@Override
	public void doAttach() {
		// Builds everything only once; doDetach leaves it in place, so a later attach reuses the
		// same labels.
		if (myContainer == null) {
			HorizontalLayout hlayout = new HorizontalLayout();
			hlayout.setGap(20 * DeviceProfile.dpiScale);
			myContainer = new RsFlowContainer(hlayout);
			// Sets the gap between each icon and its text; the gap between the two labels is the
			// larger 20 scaled pixels set above.
			float gap = 8*DeviceProfile.dpiScale;
			IconLabel iconLabel;

			BitmapText txt = DisplayUtil.createSimpleTextField("medium");
			txt.align = 0;
			// Gives both text fields the same fixed width of 150 scaled pixels.
			txt.setWidth(150 * DeviceProfile.dpiScale);
			Sprite icon = YoLibrary.getThreadInstance().uiAtlas.createImage("sunrise");
			iconLabel = new IconLabel(icon, txt);
			mySunriseLabel = iconLabel;
			myContainer.addChild(iconLabel);
			iconLabel.setGap(gap);
			HorizontalLayout layout = (HorizontalLayout)iconLabel.getLayout();
			layout.setVerticalAlign(2);

			txt = DisplayUtil.createSimpleTextField("medium");
			txt.align = 0;
			txt.setWidth(150 * DeviceProfile.dpiScale);
			icon = YoLibrary.getThreadInstance().uiAtlas.createImage("sunset");
			iconLabel = new IconLabel(icon, txt);
			mySunsetLabel = iconLabel;
			myContainer.addChild(iconLabel);
			iconLabel.setGap(gap);
			layout = (HorizontalLayout)iconLabel.getLayout();
			layout.setVerticalAlign(2);
		}
	}
	
	@Override
	public void doDetach() {
		
	}

	@Override
	public void update() {
		Date time = myHost.getMomentModel().day.getSunRiseSetTime().getRiseTime();
		// When there is no rise time, the label shows the localized "Absent" word in lowercase
		// instead of a formatted time; the set time below is handled the same way.
		String s = time != null ? RsSystemContext.geti().getTimeFormat().format(time, false) : RsLocale.get("Absent").toLowerCase(Locale.getDefault());
		mySunriseLabel.setText(s);

		time = myHost.getMomentModel().day.getSunRiseSetTime().getSetTime();
		s = time != null ? RsSystemContext.geti().getTimeFormat().format(time, false) : RsLocale.get("Absent").toLowerCase(Locale.getDefault());
		mySunsetLabel.setText(s);
		// Invalidates once, after both texts have changed, so the row is laid out again for the
		// new strings.
		myContainer.invalidate();
	}

	@Override
	public DisplayObject getView() {
		return myContainer;
	}
}
