/*
 * Shows the humidity of the host's current weather as one text field. The field is created on the
 * first doAttach and kept across detaches, and update() must run only after that attach.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class HumidityPart extends PhoneInspectorPart {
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
		String text = WeatherUtil.formatHumidity(tr);
		myTxt.setText(text);
	}
	
	@Override
	public DisplayObject getView () {
		return myTxt;
	}

}
