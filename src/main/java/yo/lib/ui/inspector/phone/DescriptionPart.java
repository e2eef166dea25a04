/*
 * Shows the weather description from the host's moment model as one text field. The field is
 * created on the first doAttach and reused afterwards, and update() relies on it already existing.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class DescriptionPart extends PhoneInspectorPart {
	private BitmapText myTxt;
	
	@Override
	public void doAttach () {
		if (myTxt == null) {
			myTxt = myHost.createSimpleTextField("[description]");
		}
	}
	
	@Override
	public void doDetach () {
	}

	@Override
	public void update () {
		Weather tr = myHost.getMomentModel().weather;
		String text = WeatherUtil.formatDescription(tr);
		myTxt.setText(text);
	}
	
	@Override
	public DisplayObject getView () {
		return myTxt;
	}

}
