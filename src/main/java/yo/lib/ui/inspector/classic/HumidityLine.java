/*
 * Shows the formatted humidity from the host's weather and hides the text when there is no
 * weather.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class HumidityLine extends TabletInspectorLine {

    private BitmapText myTxt;

	@Override
	public void doAttach() {
		// Created once; later attaches reuse the same field.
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
        // Without weather the stale text stays but is hidden, so the line takes no row in the
        // inspector.
        if (visible) {
            String s = WeatherUtil.formatHumidity(weather);
            myTxt.setText(s);
        }
        myTxt.setVisible(visible);

	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}


}
