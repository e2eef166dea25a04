/*
 * Shows the visibility from the host's weather in one text field, built on the first attach.
 * update hides the field when there is no weather and otherwise refreshes its text through
 * WeatherUtil.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class VisibilityLine extends TabletInspectorLine {
	private BitmapText myTxt;
	
	@Override
	public void doAttach() {
		if (myTxt == null) {
			myTxt = DisplayUtil.createSimpleTextField("medium");
			myTxt.align = 0;
		}
		
	}
	
	@Override
	public void doDetach() {
		
	}

	@Override
	public void update() {
		Weather weather = myHost.getMomentModel().weather;
		boolean ok = weather.have;
		// Only missing weather hides this line; expired weather is still shown here, unlike in
		// ProviderLine.
		myTxt.setVisible(ok);
		if (ok) {
			String s = WeatherUtil.formatVisibility(weather);
			myTxt.setText(s);
		}
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}
}
