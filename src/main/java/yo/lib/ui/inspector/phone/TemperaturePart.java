/*
 * Holds the large temperature text on the inspector's main page. The text field is made once, on
 * the first attach, with the "temperature" font. update writes the formatted temperature from the
 * host's moment model into it.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;

public class TemperaturePart extends PhoneInspectorPart {
    public BitmapText myTxt;

    public TemperaturePart () {
    }

    @Override
    public void doAttach () {
        if (myTxt == null) {
            myTxt = DisplayUtil.createSimpleTextField("temperature");
        }
    }

    @Override
    public void doDetach () {

    }

    @Override
    public void update () {
        String s = WeatherUtil.formatTemperature(myHost.getMomentModel().weather, true);
        myTxt.setText(s);
    }

    @Override
    public DisplayObject getView () {
        return myTxt;
    }
}
