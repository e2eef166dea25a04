/*
 * Shows the formatted dew point from the host's weather and hides the text when there is no
 * weather.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class DewPointLine extends TabletInspectorLine {

    private BitmapText myTxt;

	@Override
	public void doAttach() {
		// Created once; re-attaching reuses the field because doDetach leaves it in place.
		if (myTxt == null) {
            myTxt = DisplayUtil.createSimpleTextField(ClassicInspector.FONT_NAME);
            myTxt.align = 0;
        }
	}

	@Override
	public void doDetach() { }

	@Override
	public void update() {
		Weather weather = myHost.getMomentModel().weather;
        boolean visible = weather.have;
        myTxt.setVisible(visible);
        // Text is set only when weather is present; a hidden field keeps its last value.
        if (visible) {
            String s = WeatherUtil.formatDewPoint(weather);
            myTxt.setText(s);
        }
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}

}
