/*
 * Shows when the host's weather was last updated, as one small line of text. The text field is
 * built on the first attach and reused on later attaches. update rewrites it from the weather
 * through WeatherUtil.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.DeviceProfile;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.util.Timer;

import yo.lib.model.weather.WeatherUtil;

/**
 * Shows the last weather update time
 */
public class UpdateTimeLine extends TabletInspectorLine {
	private BitmapText myTxt;
	/**
	 * A one-second timer; update and doDetach both stop it, so it is stopped after each refresh
	 * and once the line is detached.
	 */
	private Timer myUpdateTimer = new Timer(1000);
	
	public UpdateTimeLine() {
	}

	@Override
	public void doAttach() {
		if (myTxt == null) {
			myTxt = DisplayUtil.createSimpleTextField("small");
			// Fixes the text width at 600 scaled pixels.
			myTxt.setWidth(600 * DeviceProfile.dpiScale);
			myTxt.align = 0;
		}
	}

	@Override
	public void doDetach() {
		myUpdateTimer.stop();
	}

	@Override
	public void update() {
		myUpdateTimer.stop();
		String s = WeatherUtil.formatUpdateTime(myHost.getMomentModel().weather);
		myTxt.setText(s);
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}
}
