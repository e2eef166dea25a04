/*
 * Shows the temperature of the host's moment weather in one text field. The field is created on
 * the first attach and reused afterwards, and update reformats its text through WeatherUtil each
 * time.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;

public class TemperatureLine extends TabletInspectorLine {
	private BitmapText myTxt;

	@Override
	public void doAttach() {
		if (myTxt == null) {
			myTxt = DisplayUtil.createSimpleTextField("temperature");
		}
	}
	
	@Override
	public void doDetach() {
	}

	@Override
	public void update() {
		String s = WeatherUtil.formatTemperature(myHost.getMomentModel().weather, true);
		myTxt.setText(s);
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}
}
