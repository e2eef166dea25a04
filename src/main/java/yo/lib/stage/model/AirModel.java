/*
 * Derives the stage's air and mist colors and their distance-based opacity from weather
 * visibility, sun elevation and overcast phase, and flags light and air on the model's delta
 * whenever either value changes. Opacity follows the attenuation 1 - e^(-k·d). The mist
 * coefficient k is set from visibility so that 85% is covered at the visibility distance, and air
 * opacity uses the larger of that coefficient and a clean-air floor. On a moment change the mist
 * coefficient is updated before the air color, because the air color includes a mist cover
 * computed with that coefficient.
 */
package yo.lib.stage.model;

import rs.lib.color.AlphaColor;
import rs.lib.color.ColorUtil;

import yo.lib.model.weather.model.Weather;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SunLevelToAirColorInterpolator;
import yo.lib.stage.sky.model.SunLevelToMistColor;

public final class AirModel {
    /**
     * Density of clean air: it covers 80% at 10000 meters.
     */
    private static float CLEAN_AIR_K = (float) -Math.log(1 - 0.8) / 10000;
    public int airColor = 0xffffff;
    public int mistColor = 0xffffff;
    private YoStageModel myModel;
    private float myMistK = 0;
    private SunLevelToAirColorInterpolator mySunLevelToAirColorInterpolator = new SunLevelToAirColorInterpolator();

    public AirModel(YoStageModel model) {
        myModel = model;
    }

    public void dispose () {

    }

    void onMomentModelChange() {
        updateMistK();
        updateAirColor();
    }

    void onThunderChange() {
        // Air is flagged even when the recomputed color turns out unchanged.
        myModel.requestDelta().air = true;
        updateAirColor();
    }

    public AlphaColor distanceAlphaColor(float d) {
        return new AlphaColor(airColor, distanceAirAlpha(d));
    }

    public float distanceAirAlpha(float distance) {
        // Example: clean air at 10000 m gives 0.8; with 1000 m visibility, k is about 0.0019 and
        // 1000 m gives 0.85.
        float k = myMistK > CLEAN_AIR_K ? myMistK : CLEAN_AIR_K;
        return (float) (1.0-Math.exp(-k * distance));
    }

    public int findDistanceMistCover(float distance) {
        // The opacity is scaled to 0..255, clamped, shifted into the top byte and added to
        // mistColor.
        int a = (int) ((1.0d - Math.exp(-myMistK * distance)) * 255);
        if (a < 0) a = 0;
        if (a > 255) a = 255;

        return (a << 24) + mistColor;
    }
    public int findDistanceAirCover(float distance) {
        // Same packing as findDistanceMistCover, but with the clean-air floor applied to k.
        int a = (int) ((1.0d - Math.exp(-Math.max(CLEAN_AIR_K,myMistK) * distance)) * 255);
        if (a < 0) a = 0;
        if (a > 255) a = 255;

        return (a << 24) + airColor;
    }

    public void updateMistColor() {
        // Flags light and air only when the color actually changes.
        int color = computeMistColor();

        if (mistColor != color) {
            mistColor = color;

            myModel.requestDelta().light = true;
            myModel.requestDelta().air = true;
        }
    }

    private int computeMistColor() {
        int lightColor = myModel.light.getOvercastSheetLightColor();
        int overcastColor = ColorUtil.multiply(SkyModel.BOTTOM_OVERCAST_COLOR, lightColor);

        float sunPosition = myModel.momentModel.astro.sunMoonState.sunPosition.elevation;
        Integer mistColor = (Integer) SunLevelToMistColor.instance.get(sunPosition);

        // The overcast transition phase blends the sun-elevation mist color toward the
        // light-tinted overcast color.
        int fullOvercastAirColor = ColorUtil.tintColor(mistColor, overcastColor, myModel.momentModel.weather.sky.getOvercastTransitionPhase());
        return fullOvercastAirColor;
    }

    /**
     * @return k of mist density with e^(-kx)
     */
    public float getMistK() {
        return myMistK;
    }

    private void updateMistK() {
        float v = getAirVisibilityM();
        float k = computeMistK(v);
        // Flags light and air only when k actually changes.
        if (myMistK != k) {
          myMistK = k;
          YoStageModelDelta delta = myModel.requestDelta();
          delta.light = true;
          delta.air = true;

        }
    }

    /**
     * @param v visibility in meters
     * @return k of mist density with e^(-kx)
     */
    public static float computeMistK(float v) {
        // NaN visibility gives k = 0, meaning no mist, and zero visibility is treated as 1 m to
        // avoid dividing by zero. k = -ln(0.15)/v, about 1.897/v; e.g. v = 4500 gives about
        // 0.000422, covering 85% at 4500 m.
        float k = 0;

        if (!Float.isNaN(v)) {
            float av = v;
            if (av == 0) av = 1;
            k = (-(float) Math.log(1 - 0.85f)) / av;
        }

        return k;
    }

    private void updateAirColor() {
        int color = computeAirColor();

        if (airColor != color) {
            airColor = color;

            YoStageModelDelta delta = myModel.requestDelta();
            delta.light = true;

            delta.air = true;
        }
    }

    private int computeAirColor() {
        int lightColor = myModel.light.getOvercastSheetLightColor();

        int overcastColor = ColorUtil.multiply(SkyModel.BOTTOM_OVERCAST_COLOR, lightColor);

        float sunPosition = myModel.momentModel.astro.sunMoonState.sunPosition.elevation;
        // The sun-elevation sky color is covered by mist as seen at 7000 m, then tinted toward the
        // overcast color.
        int skyColor = (Integer) mySunLevelToAirColorInterpolator.get(sunPosition);
        int cover = findDistanceMistCover(7000);
        skyColor = ColorUtil.applyCover(skyColor, cover);

        int fullOvercastSkyColor = ColorUtil.tintColor(skyColor, overcastColor, myModel.momentModel.weather.sky.getOvercastTransitionPhase());
        return fullOvercastSkyColor;
    }

    /**
     * @return air visibility in meters
     */
    public float getAirVisibilityM() {
        // Mostly cloudy skies cap visibility at 4500 m, or at the weather value if that is
        // smaller; NaN weather visibility then yields 4500. Other sky values, with null treated as
        // clear, pass the weather value through unchanged, including NaN.
        Weather weather = myModel.momentModel.weather;
        float weatherVisibilityM = weather.visibility.resolveDistance();
        float localVisibility = weatherVisibilityM;

        String sky = weather.sky.clouds.getValue();
        if (sky == null) sky = "clear";

        if ("mostlyCloudy".equals(sky)) {
            localVisibility = 4500;
            if (!Float.isNaN(weatherVisibilityM)) localVisibility = Math.min(weatherVisibilityM, localVisibility);
        }

        return localVisibility;
    }

    public AlphaColor distanceMistAlphaColor(float d) {
        return distanceMistAlphaColor(d, null);
    }

    public AlphaColor distanceMistAlphaColor(float d, AlphaColor result) {
        // Fills a given result instead of allocating a new one.
        if (result == null) result = new AlphaColor();
        float a = (float) (1.0 - Math.exp(-myMistK * d));

        result.color = mistColor;
        result.alpha = a;
        return result;
    }

    public int distanceMistCover(float distance) {
        int a = (int) ((1.0d - Math.exp(-myMistK * distance)) * 255);
        return (a << 24) + mistColor;
    }
}
