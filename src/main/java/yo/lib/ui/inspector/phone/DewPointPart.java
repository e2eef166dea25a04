/*
 * Shows the dew point of the host's current weather as one text field. The field is created lazily
 * on the first doAttach, and update() and getView() assume that attach has already happened.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class DewPointPart extends PhoneInspectorPart {
	private BitmapText myTxt;
	
	@Override
	public void doAttach () {
		if (myTxt == null) {
			myTxt = myHost.createSimpleTextField("[humidity]");
		}
	}
	
	@Override
	public void doDetach () {
	}

	@Override
	public void update () {
		Weather tr = myHost.getMomentModel().weather;
		String text = WeatherUtil.formatDewPoint(tr);
		myTxt.setText(text);
	}
	
	@Override
	public DisplayObject getView () {
		return myTxt;
	}

}
