/*
 * Shows the wind as a text line next to a direction arrow in a horizontal row. update reads the
 * wind from the host's moment weather and builds one of four texts: an error message, "Calm", or
 * the speed (with a gust range when gusts differ) plus its unit, followed either by "variable" or
 * by a rotated arrow. The arrow is hidden in the error, calm and variable cases. The whole row is
 * hidden when there is no weather or when the weather UI skips the wind's error. Text and arrow
 * share the color from getParamColor.
 */
package yo.lib.ui.inspector.classic;

import java.util.Locale;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.unit.UnitManager;
import rs.lib.unit.Units;

import yo.lib.YoLibrary;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.Wind;
import yo.lib.ui.ArrowControl;
import yo.lib.ui.weather.WeatherUi;

public class WindLine extends TabletInspectorLine {
	private RsFlowContainer myContainer;
	private BitmapText myTxt;
	private ArrowControl myArrow;

	@Override
	public void doAttach() {
		if (myContainer == null) {
			HorizontalLayout layout = new HorizontalLayout();
			layout.setGap(15 * DeviceProfile.dpiScale);
			layout.setVerticalAlign(2);
			myContainer = new RsFlowContainer(layout);

			myTxt = DisplayUtil.createSimpleTextField("medium");
			myTxt.align = 0;
			myContainer.addChild(myTxt);

			Sprite sprite = YoLibrary.getThreadInstance().uiAtlas.createImage("arrow1");
			sprite.filtering = 1;
			myArrow = new ArrowControl(sprite);
			// Sets a starting direction that stays until the first update with a fixed wind
			// direction.
			myArrow.setDirection(0.5235987755982988f);
			myContainer.addChild(myArrow);

		}
	}
	
	@Override
	public void doDetach() {
		
	}

	@Override
	public void update() {
		boolean ok = false;
		WeatherUi ui = YoLibrary.getThreadInstance().weaterUi;
		String s = "";
		String stateStr = null;
		String title = RsLocale.get("Wind");
		Weather weather = myHost.getMomentModel().weather;
		Wind wind = weather.wind;
		float speed = wind.speed.getValue();
		ok = weather.have;
		// The color is computed before the visibility checks, so getParamColor runs even when the
		// row ends up hidden.
		int color = getParamColor(wind);
		boolean arrowOk = false;
		if (ok) {
			stateStr = wind.error;
			if (stateStr != null) {
				// When the weather UI chooses to skip an error, the whole row is hidden instead of
				// showing a message.
				if (ui.skip(stateStr)) {
					ok = false;
				}
				else {
					s = ui.formatErrorText(title, stateStr);
				}
			}
		}

		myContainer.setVisible(ok);
		if (ok) {
			
			if (stateStr != null) {
				arrowOk = false;
			}
			else if (wind.speed.calm) {
				arrowOk = false;
				s = title + ":  " + RsLocale.get("Calm");
			}
			else {
				String speedStr = UnitManager.geti().formatAspect("wind_speed", Math.abs(speed), false);
				float gustSpeed = wind.gustsSpeed.getValue();
				// Gusts are added only when they are known and differ from the speed by more than
				// 0.01 in absolute value. For example, a speed of 5 with gusts of 9 adds a dash
				// and a second formatted value, while gusts of 5.005 are dropped.
				boolean addGusts = !Float.isNaN(gustSpeed) && Math.abs(Math.abs(speed) - Math.abs(gustSpeed)) > 0.01;
				if (addGusts) {
					speedStr += "-" + UnitManager.geti().formatAspect("wind_speed", Math.abs(gustSpeed), false);
				}
				s = title + ":  " + speedStr + " " + Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("wind_speed"));
				if (wind.direction.variable) {
					arrowOk = false;
					s += " " + RsLocale.get("Variable").toLowerCase(Locale.getDefault());
				}
				else {
					float angle = wind.direction.getValue();
					if (wind.direction.variable == false) {
						// Converts the direction from degrees to radians for the arrow, e.g. 90
						// becomes about 1.571.
						myArrow.setDirection((float)((angle * Math.PI) / 180));
						arrowOk = ok;
					}
				}
			}
			
			myTxt.setColor(color);
			myTxt.setText(s);
			myContainer.invalidate();
			// Arrow visibility is set on every visible update, so the arrow hides again when the
			// wind turns calm, variable or has an error.
			myArrow.setVisible(arrowOk);
			myArrow.getImage().setColor(color);
		}
	}

	@Override
	public DisplayObject getView() {
		return myContainer;
	}
}
