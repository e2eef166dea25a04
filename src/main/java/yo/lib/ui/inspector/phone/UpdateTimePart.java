/*
 * Shows when the weather was last updated, as one text field in the phone inspector, refilled from
 * the host's moment weather on each update.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.util.Timer;

import yo.lib.model.weather.WeatherUtil;

public class UpdateTimePart extends PhoneInspectorPart {
	 private BitmapText myTxt;
	 private Timer myUpdateTimer = new Timer(1000);

	@Override
	public void doAttach() {
		if (myTxt == null) {
			// The field is created once, and later attaches reuse it.
			myTxt = myHost.createSimpleTextField("[updateTime]");
		}
	}

	@Override
	public void doDetach() {
		myUpdateTimer.stop();
	}

	@Override
	public void update() {
		myUpdateTimer.stop();
		// update must follow doAttach, since myTxt is null until then.
		String s = WeatherUtil.formatUpdateTime(myHost.getMomentModel().weather);
		myTxt.setText(s);
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}
}
