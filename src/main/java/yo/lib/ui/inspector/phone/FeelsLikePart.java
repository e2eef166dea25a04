/*
 * Shows the "feels like" value of the host's current weather as one text field. doAttach creates
 * the field only once, and update() relies on it being there before it sets new text.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class FeelsLikePart extends PhoneInspectorPart {
	private BitmapText myTxt;
	
	@Override
	public void doAttach () {
		if (myTxt == null) {
			myTxt = myHost.createSimpleTextField("[feelsLike]");
		}
	}
	
	@Override
	public void doDetach () {
	}

	@Override
	public void update () {
		Weather tr = myHost.getMomentModel().weather;
		String text = WeatherUtil.formatFeelsLike(tr);
		myTxt.setText(text);
	}
	
	@Override
	public DisplayObject getView () {
		return myTxt;
	}

}
