/*
 * Shows the formatted feels-like temperature from the host's weather and hides the text when there
 * is no weather.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

public class FeelsLikeLine extends TabletInspectorLine {

    private BitmapText myTxt;

	public FeelsLikeLine() {}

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
        myTxt.setVisible(visible);
        // Text is set only when weather is present; a hidden field keeps its last value.
        if (visible) {
            String s = WeatherUtil.formatFeelsLike(weather);
            myTxt.setText(s);
        }
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}
}
