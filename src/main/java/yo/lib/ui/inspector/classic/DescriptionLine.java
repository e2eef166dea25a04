/*
 * Shows the weather description text while the host's weather is present, and hides the line
 * otherwise.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.SkyDescription;
import yo.lib.model.weather.model.Weather;

public class DescriptionLine extends TabletInspectorLine {

    private BitmapText myTxt;

    public DescriptionLine() {}

    @Override
    public void doAttach() {
        // Built on the first attach only; later attaches reuse the same field.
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
        SkyDescription desc = weather.sky.description;
        // Without weather the old text is kept but hidden, and ClassicInspector gives a hidden
        // line no row.
        boolean visible = weather.have;
        if (visible) {
            String s = WeatherUtil.formatDescription(weather);
            myTxt.setText(s);
        }
        myTxt.setVisible(visible);

    }


    @Override
    public DisplayObject getView() {
        return myTxt;
    }
}
