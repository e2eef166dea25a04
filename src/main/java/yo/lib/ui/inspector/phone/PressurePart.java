/*
 * Shows the pressure value as text followed by an arrow that tilts with the pressure trend.
 * doAttach builds the flow container once. update rewrites the text, arrow direction, visibility
 * and tint from the host's moment model, and findArrowAngle maps a trend to degrees.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.color.CtvUtil;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.unit.UnitManager;

import yo.lib.YoLibrary;
import yo.lib.model.weather.model.Pressure;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.ArrowControl;

public class PressurePart extends PhoneInspectorPart {
    /**
     * Trend magnitude thresholds of about 0.233 and 0.667; above the first the arrow tilts 25
     * degrees, above the second 70 degrees.
     */
    public static float RISING = 0.7f * 1 / 3.0f;
    public static float RISING_RAPIDLY = 2 / 3.0f;
    public static float ANGLE_RISING = 25;
    public static float ANGLE_RISING_RAPIDLY = 70;
    private ArrowControl myArrow;
    private BitmapText myTxt;
    private RsFlowContainer myContainer;

    public PressurePart () {
    }

    @Override
    public void doAttach () {
        // Built only on the first attach; doDetach keeps it, so a re-attach reuses the same text
        // and arrow.
        if (myContainer == null) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setVerticalAlign(2);
            myContainer = new RsFlowContainer(layout);
            myContainer.name = "pressure";
            Sprite arrowImg = YoLibrary.getThreadInstance().uiAtlas.createImage("arrow1");
            arrowImg.filtering = 1;
            myTxt = myHost.createSimpleTextField("[pressure]");
            myContainer.addChild(myTxt);
            myArrow = new ArrowControl(arrowImg);
            myArrow.setPivotX(-5 * DeviceProfile.dpiScale);
            myArrow.setPivotY(-5 * DeviceProfile.dpiScale);
            myContainer.addChild(myArrow);
        }
        
    }

    @Override
    public void doDetach () {
        
    }

    @Override
    public void update () {
        Weather weather = myHost.getMomentModel().weather;
        Pressure pressure = weather.pressure;
        String s = RsLocale.get("Pressure") + ": ";
        boolean valueOk = false;
        int color = 0xffffff;
        float colorValue = 1;
        // With no weather, or with a pressure error, the text ends in "?" and the arrow stays
        // hidden.
        if (pressure.error == null && weather.have) {
            s += UnitManager.geti().formatAspect("pressure", pressure.getValue(), true);
            float trend = pressure.trend;
            // A NaN trend leaves the arrow hidden and keeps its previous direction.
            if (!Float.isNaN(trend)) {
                valueOk = true;
                color = 0xf52d07;
                float absTrend = Math.abs(trend);
                // Only a rapid change uses the alternate color at 0.7 strength; any smaller trend
                // is drawn white at full strength.
                if (absTrend > RISING_RAPIDLY) {
                    colorValue = 0.7f;
                }
                else {
                    color = 0xffffff;
                }
                double arrowAnglePI = findArrowAngle(trend);
                float arrowAngle = (float)(arrowAnglePI *  Math.PI / 180.0);
                myArrow.setDirection(arrowAngle);
            }
        } else {
            s += "?";
        }
        myTxt.setText(s);
        myArrow.setVisible(valueOk);

        // The transform is written into the array taken from this thread's stage and then applied
        // to the arrow image, whether or not a value is shown.
        float[] tran = Stage.getThreadInstance().v;
        CtvUtil.colorTransform(tran, color, colorValue);
        myArrow.getImage().setColorTransform(tran);
        myContainer.invalidate();
    }

    /**
     * Returns degrees, -90 for a flat trend. E.g. a trend of 0.5 gives 25, negated to -25, minus
     * 90 = -115; a trend of -1 gives 70 - 90 = -20. NaN is logged and returned as NaN.
     */
    public static float findArrowAngle (float trend) {
        float sgn;
        float arrowAngle = 0;
        if (Float.isNaN(trend)) {
            D.severe("PressureArrow, trend is Float.NaN, trend=" + trend);
            arrowAngle = Float.NaN;
        }
        else {
            float absTrend = Math.abs(trend);
            if (absTrend > RISING_RAPIDLY) {
                arrowAngle = ANGLE_RISING_RAPIDLY;
            }
            else if (absTrend > RISING) {
                arrowAngle = ANGLE_RISING;
            }
            else {
                arrowAngle = 0;
            }
            sgn = trend > 0 ? -1.0f : 1.0f;
            arrowAngle *= sgn;
            arrowAngle -= 90;

        }
        return arrowAngle;
    }

    @Override
    public DisplayObject getView () {
        return myContainer;
    }
    
}
