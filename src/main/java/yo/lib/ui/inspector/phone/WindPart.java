/*
 * Fills a WindView from the host's moment wind. It hides both texts on a wind error or missing
 * weather, and shows a state word for calm or variable direction. Otherwise it shows the speed,
 * with gusts as a range, plus either a direction text or a rotated arrow, chosen by the UI's wind
 * direction style. Last, it tints the arrow with the speed text's color and re-lays out the view.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.color.CtvUtil;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;
import rs.lib.unit.UnitManager;
import rs.lib.unit.Units;

import yo.lib.YoLibrary;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.Wind;
import yo.lib.ui.weather.WeatherUi;

public class WindPart extends PhoneInspectorPart {
	public WindView myView;

	public WindPart() {
	}

	@Override
	public void doAttach() {
		if (myView == null) {
            myView = new WindView();
        }
	}

	@Override
	public void doDetach() {
		
	}

	@Override
	public void update() {
		// This is true only for a fixed direction in arrow style, so every other branch hides the
		// arrow.
		boolean isArrowStyle = false;
		WeatherUi yoUi = YoLibrary.getThreadInstance().weaterUi;
		Weather weather = myHost.getMomentModel().weather;
		Wind w = weather.wind;
		float v = w.speed.getValue();
		int color = myView.speedTxt.getColor();

		if (w.error != null || !weather.have) {
            myView.speedTxt.setVisible(false);
            myView.stateTxt.setVisible(false);
		} else {
			if (w.speed.calm) {
                myView.speedTxt.setVisible(false);
                myView.stateTxt.setVisible(true);
                myView.stateTxt.setText(RsLocale.get("Calm"));
			} else {
				UnitManager um = UnitManager.geti();

                String speedStr = um.formatAspect("wind_speed", Math.abs(v), false);

                float gusts = w.gustsSpeed.getValue();
                if (!Float.isNaN(gusts)) {
                    // Gusts become a range only when they differ by more than 0.01 and format
                    // differently; if speed and gusts format as "5" and "8", the text becomes
                    // "5-8".
                    float deltaSpeed = Math.abs(Math.abs(v) - Math.abs(gusts));
                    if (deltaSpeed > 0.01) {
                        String gustsStr = um.formatAspect("wind_speed", Math.abs(gusts), false);
                        if (!gustsStr.equals(speedStr)) {
                            speedStr = speedStr + "-" + gustsStr;
                        }
                    }
                }

                String speedUnit = um.getUnitSystem().getUnit("wind_speed");

				if (w.direction.variable) {
                    myView.speedTxt.setVisible(false);
                    myView.stateTxt.setVisible(true);
                    myView.stateTxt.setText(RsLocale.get("Variable"));
				} else {
                    String windStyle = yoUi.getWindDirectionStyle();
                    isArrowStyle = "arrow".equals(windStyle);
                    myView.stateTxt.setVisible(false);
                    // v is reused here and now holds the direction in degrees, not the speed.
                    v = w.direction.getValue();
                    if (isArrowStyle) {
                        // Degrees become radians, so 90 becomes about 1.571.
                        myView.arrow.setDirection((float)(v * Math.PI / 180f));
                    }
                    speedStr = speedStr + " " + Units.getPostfix(speedUnit);
                    if (!isArrowStyle) {
                        speedStr += " " + WeatherUtil.formatWindDirection(v, true, false);
                    }
                    myView.speedTxt.setText(speedStr);
                    myView.speedTxt.setVisible(true);
				}
			}
        }

		myView.arrow.setVisible(isArrowStyle);
		
		// Fills the stage's thread-level array with a transform for the speed text color and
		// applies it to the arrow image.
		float[] vs = Stage.getThreadInstance().v;
		CtvUtil.colorTransform(vs, color);
        myView.arrow.getImage().setColorTransform(vs);		
		myView.invalidate();
	}

	@Override
	public DisplayObject getView() {
		return myView;
	}

}
