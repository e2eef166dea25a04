/*
 * Shows a pressure line: a text field and a trend arrow side by side in a horizontal flow
 * container that doAttach builds once. update hides the whole row when there is no weather or when
 * the weather UI skips the pressure error. For other errors it shows the error text with no arrow.
 * Otherwise it shows the formatted value with the arrow turned by findArrowAngle, and the text and
 * arrow share the color from getParamColor.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.unit.UnitManager;

import yo.lib.YoLibrary;
import yo.lib.model.weather.model.Pressure;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.ArrowControl;
import yo.lib.ui.weather.WeatherUi;

public class PressureLine extends TabletInspectorLine {

	/**
	 * Arrow tilt in degrees when the pressure is rising or falling
	 */
	private static float ANGLE_RISING = 25;

	/**
	 * Arrow tilt in degrees when the pressure is rising or falling rapidly
	 */
	private static float ANGLE_RISING_RAPIDLY = 70;

	/**
	 * Trend threshold for rising or falling pressure
	 */
	private static float RISING = 0.23333333f;

	/**
	 * Trend threshold for rapidly rising or falling pressure
	 */
	private static float RISING_RAPIDLY = 2.0f / 3;

	private ArrowControl myArrow;
	private RsFlowContainer myContainer;
	private BitmapText myTxt;

	@Override
	public void doAttach() {
		if (myContainer == null) {
			// Puts text and arrow 15 scaled units apart, with the text fixed at 400 scaled units
			// wide.
			HorizontalLayout layout = new HorizontalLayout();
			layout.setGap(15 * DeviceProfile.dpiScale);
			myContainer = new RsFlowContainer(layout);
			myTxt = DisplayUtil.createSimpleTextField(ClassicInspector.FONT_NAME);
			myTxt.align = 0;
			myTxt.setWidth(400 * DeviceProfile.dpiScale);
			myContainer.addChild(myTxt);
			Sprite arrow = YoLibrary.getThreadInstance().uiAtlas.createImage("arrow1");
			arrow.filtering = 1;
			myArrow = new ArrowControl(arrow);
			myArrow.setDirection((float) Math.PI / 6);
			myContainer.addChild(myArrow);
		}
	}

	@Override
	public void doDetach() { }

	@Override
	public void update() {
		WeatherUi wi = YoLibrary.getThreadInstance().weaterUi;
		Weather weather = myHost.getMomentModel().weather;
		Pressure pressure = weather.pressure;

		String name = RsLocale.get("Pressure");
		boolean visible = weather.have;
		// Stays null when there is no error, and that null is what selects the value branch below.
		String errorCode = null;
		String text = "";
		int color = getParamColor(pressure);
		boolean trendVisible = false;

		if (visible) {
			errorCode = pressure.error;
			if (errorCode != null) {
				// Errors the weather UI skips hide the row; other errors show as text with the
				// arrow hidden.
				visible = !wi.skip(errorCode);
				if (visible) {
                    text = wi.formatErrorText(name, errorCode);
				}
			}
		}
		// Once the container is hidden, nothing else in it is updated.
		myContainer.setVisible(visible);
		if (visible) {
			if (errorCode == null) {
				trendVisible = true;

				// format pressure
				text = name + ": ";
				// Formats the value in the current unit system; ClassicInspector refreshes all
				// lines when the unit system changes.
				String valueStr = UnitManager.geti().formatAspect("pressure", pressure.getValue(), true);
				text += valueStr;

				// obtain trend and color
				float trend = pressure.trend;
				// A missing trend (NaN) hides the arrow instead of turning it.
				if (Float.isNaN(trend)) {
					trendVisible = false;
				}
				else {
					int arrowColor = findArrowColor(trend);
					if (arrowColor != -1) {
						//TODO change param color if arrow color is not default
					}
					myArrow.setDirection(findArrowAngle(trend));
				}
			}
			myTxt.setColor(color);
			myTxt.setText(text);
			// The text length may change, so the flow container is laid out again.
			myContainer.invalidate();
			myArrow.setVisible(trendVisible);
			myArrow.getImage().setColor(color);
		}
	}

	private int findArrowColor(float trend) {
		// Only a rapid trend in either direction gets a color; any other trend gives -1.
		float uTrend = Math.abs(trend);
		return uTrend > RISING_RAPIDLY ? 0xdb1b1b : -1;
	}

	/**
	 * A magnitude above 2/3 gives a 70 degree tilt, above 0.2333 gives 25, and anything else gives
	 * 0; values exactly on a threshold fall to the lower band, so exactly 2/3 gives 25. A rising
	 * trend negates the tilt, then 90 is subtracted. For example, 0.5 gives -25 - 90 = -115, -1
	 * gives 70 - 90 = -20, and 0.1 gives -90. NaN is logged and returned unchanged.
	 */
	public static float findArrowAngle(float trend) {
		float arrowOffsetAngle = 0;
		if (Float.isNaN(trend)) {
			D.severe("PressureArrow, trend is Float.NaN, trend=" + trend);
			arrowOffsetAngle = Float.NaN;
		} else {
			float abv = Math.abs(trend);
			if (abv > RISING_RAPIDLY) {
				arrowOffsetAngle = ANGLE_RISING_RAPIDLY;
			} else if (abv > RISING) {
				arrowOffsetAngle = ANGLE_RISING;
			}
			if (trend > 0) arrowOffsetAngle = -arrowOffsetAngle;
			arrowOffsetAngle -= 90;
		}
		return arrowOffsetAngle;
	}

	@Override
	public DisplayObject getView() {
		return myContainer;
	}
}
