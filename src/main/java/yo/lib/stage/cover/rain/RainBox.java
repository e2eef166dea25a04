/*
 * Drives a rain sheet and a looping rain sound from the stage model. The sheet is created lazily
 * the first time content becomes visible. After that, each weather change reruns update, which
 * shows the sheet only for rain, takes wind speed and density from the model and intensity style,
 * adjusts the sound and reapplies light. Light-only changes just recompute the sheet's alpha from
 * ambient brightness, and play state is forwarded to both the sheet and the sound loop.
 */
package yo.lib.stage.cover.rain;

import rs.lib.D;
import rs.lib.color.ColorUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsSoundManager;
import rs.lib.util.RsUtil;

import yo.lib.model.YoStyles;
import yo.lib.model.YoStyles.RainStyle;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.stage.StagePartBox;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

public class RainBox extends StagePartBox {
    public static final float VOLUME_FACTOR = 1.0f;
    private RainSheet mySheet;
    private RsGaplessLoop mySoundLoop;

    private String myIntensitySoundId;

    public RainBox(YoStageModel m) {
        super(m);
    }

    @Override
    protected void doDisposeBox() {
        if (mySoundLoop != null) {
            mySoundLoop.dispose();
            mySoundLoop = null;
        }
    }

    @Override
    protected void doStageChange(DeltaEvent e) {
        YoStageModelDelta delta = (YoStageModelDelta) e.delta;

        if (delta.all || delta.weather) {
            update();
        }
        // Light-only changes do no work while the sheet is hidden; update reapplies light whenever
        // it shows the sheet.
        if (mySheet.isVisible() && delta.light) {
            reflectLight();
        }
    }

    @Override
    protected void doLayout() {
        // The sheet sizes itself by the box's diagonal and centres its geometry on its origin, so
        // placing it at the box centre keeps the box covered when the sheet is rotated for wind.
        mySheet.setSize((int) getWidth(), (int) getHeight());
        mySheet.setX(getWidth() / 2.0f);
        mySheet.setY(getHeight() / 2.0f);
    }

    @Override
    protected void doContentVisible(boolean value) {
        if (!value) {
            mySheet.setEnabled(false);
            return;
        }
    
        if (mySheet == null) {
            // The sheet starts hidden with a placeholder wind of 5 m/s; the update call below sets
            // its visibility and the model's wind.
            mySheet = new RainSheet(myModel.getCoreTextures().rainTextureTask.getTexture());

            addChild(mySheet);
            mySheet.setVisible(false);
            mySheet.setEnabled(isContentVisible());
            float forecastWindSpeedMs = 5;
            mySheet.setWindSpeedMs(forecastWindSpeedMs);
            mySheet.setPlay(myIsContentPlay);
        }

        update();
        mySheet.setEnabled(true);
    }

    @Override
    protected void doContentPlay(boolean value) {
        mySheet.setPlay(value);
        if (mySoundLoop != null) mySoundLoop.setPlay(value);
    }

    public RainSheet getSheet() {
        return mySheet;
    }

    private void update() {
        Precipitation precipitation = myModel.momentModel.weather.sky.precipitation;
        boolean visible = precipitation.isRain();
        mySheet.setVisible(visible);
        if (!visible) {
            updateSound(null);
            return;
        }

        String intensity = precipitation.intensity;

        float rainWindSpeed2d = myModel.getWindSpeed2d();
        // Unknown wind arrives as NaN; 5 m/s is used instead so the drop angle stays defined.
        if (Float.isNaN(rainWindSpeed2d)) {
            D.severe("RainBox.findRainAngle(), wind speed is unknown.");
            rainWindSpeed2d = 5;
        }
        mySheet.setWindSpeedMs(rainWindSpeed2d);

        RainStyle style = YoStyles.RAIN.get(intensity);
        // An intensity without a style keeps the previous density.
        if (style != null) mySheet.setDensity(style.density);

        updateSound(intensity);

        reflectLight();
    }

    private void reflectLight() {
        int c = myModel.light.getAmbientLightColor();
        float brightness = ColorUtil.getHumanLuminance(c);

        float alphaBrightness = (Float) AmbientBrightnessToRainAlphaInterpolator.instance.get(brightness);

        Precipitation precipitation = myModel.momentModel.weather.sky.precipitation;
        String intensity = precipitation.intensity;
        if (intensity == null) {
            D.severe("RainBox, intensity = null, skipped");
            return;
        }

        RainStyle style = YoStyles.RAIN.get(intensity);
        // Alpha is the interpolated brightness factor times the style alpha, e.g. factor 0.5 and
        // style alpha 0.8 give 0.4.
        if (style != null) mySheet.setAlpha(alphaBrightness * style.alpha);

    }

    private void updateSound(String intensity) {
        RsSoundManager sm = getSoundManager();
        if (sm == null) {
            return;
        }

        // Repeating the last intensity leaves the loop alone; because the id is stored before the
        // null branch, repeated null calls also stop here.
        if (RsUtil.equal(myIntensitySoundId, intensity)) {
            return;
        }


        myIntensitySoundId = intensity;

        if (intensity == null) {
            // The loop is only stopped, not disposed, so a later rain intensity reuses it.
            if (mySoundLoop != null) mySoundLoop.run(false);
            return;
        }

        if (mySoundLoop == null) {
            mySoundLoop = new RsGaplessLoop(sm, "yolib/rain_universal1.ogg");
        }

        float volume = 1;

        // Volume by intensity: "light" 0.3, "regular" 0.6, any other value 1.0, then scaled by
        // VOLUME_FACTOR and clamped to 0..1.
        if ("light".equals(intensity)) volume = .3f; else
            if ("regular".equals(intensity)) volume = .6f;

        volume *= VOLUME_FACTOR;

        mySoundLoop.setPan(0);
        mySoundLoop.setVolume(Math.min(1, Math.max(0, volume)));
        mySoundLoop.setPlay(myIsContentPlay);
        mySoundLoop.run(true);
    }
}
