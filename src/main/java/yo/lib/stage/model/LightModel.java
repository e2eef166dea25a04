/*
 * Derives the stage's light colors from the sun and moon elevations and the current weather.
 * onMomentModelChange interpolates sun and moon light colors and takes the brighter one as
 * spaceLightColor when the moon is up. It then blends that color toward an overcast color by the
 * overcast transition phase and covers it with mist, requesting a light delta from the owning
 * YoStageModel only when the ambient color actually changes. The overcast sheet color is cached
 * behind a validity flag, and getCloudsLightColor builds on it when the sky is overcast.
 */
package yo.lib.stage.model;

import rs.lib.D;
import rs.lib.astro.SunMoonState;
import rs.lib.color.ColorUtil;
import rs.lib.color.HslColor;

import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.model.light.CloudLightForCleanSkyInterpolator;
import yo.lib.stage.model.light.MoonLightInterpolator;
import yo.lib.stage.model.light.OvercastSheetBrightnessInterpolator;
import yo.lib.stage.model.light.SunlightColorInterpolator;

public final class LightModel {
	public static float DEFAULT_SNOW_REFLECTION_RATIO = 2.5f;

	public static float DEFAULT_AIR_SNOW_REFLECTION_RATIO = 4.5f;

	public static float OVERCAST_AIR_SNOW_REFLECTION_RATIO = 2.5f;

	public static float DESKTOP_DEFAULT_AIR_SNOW_REFLECTION_RATIO = 4.5f;

	public static final String MATERIAL_LIGHT = "light";

	public static final String MATERIAL_AIR_SNOW = "air_snow";

	public static final String MATERIAL_GROUND = "ground";

	public static final String MATERIAL_SNOW = "snow";

	/**
	 * Normal overcast light color.
	 */
	public static int NORMAL_OVERCAST_LIGHT_COLOR = 0xc8c8dc;

	/**
	 * Overcast sheet light color. Used for clouds light layer.
	 */
	public static int NORMAL_OVERCAST_SHEET_LIGHT_COLOR = 0xffffff;

	/**
	 * Thunderstorm overcast light color.
	 */
	public static int THUNDERSTORM_LIGHT_COLOR = 0x888888;

	/**
	 * Cache flag for myOvercastSheetLightColor. invalidateOvercastSheetLight and onThunderChange
	 * clear it, and the next getOvercastSheetLightColor call recomputes the color and sets it
	 * again.
	 */
	private boolean myValidOvercastSheetLight;

	private Weather myWeather;

	private YoStageModel myModel;

	private int mySunLightColor = 0xffffff;

	private int myMoonLightColor = 0xffffff;

	public int spaceLightColor = 0xffffff;

	private int myAmbientLightColor = 0xffffff;

	private int myOvercastSheetLightColor = 0xffffff;

	private SunlightColorInterpolator mySunlightColorInterpolator = new SunlightColorInterpolator();

	private MoonLightInterpolator myMoonLightInterpolator = new MoonLightInterpolator();

	private CloudLightForCleanSkyInterpolator myCloudLightForCleanSkyInterpolator = new CloudLightForCleanSkyInterpolator();

	private OvercastSheetBrightnessInterpolator myOvercastSheetBrightnessInterpolator = new OvercastSheetBrightnessInterpolator();

	private HslColor myTempHsl = new HslColor();

	private HslColor myTempHsl2 = new HslColor();


	public LightModel (YoStageModel model) {
		myModel = model;
		// Keeps the weather object that the moment model holds at construction time; the
		// precipitation and overcast checks below read it.
		myWeather = myModel.momentModel.weather;
	}

	public void dispose ()
	{
	}


	void onMomentModelChange ()
	{
		SunMoonState astro = myModel.getAstro().sunMoonState;
		// If either position is missing, only an error is logged and the sun, moon, space and
		// ambient colors keep their previous values.
		if (astro.sunPosition == null) D.severe("LightModel, myModel.astro.sunPosition missing");
		else if (astro.moonPosition == null) D.severe("LightModel, moonPosition missing");
		else {
			float sunAltitude = astro.sunPosition.elevation;
			mySunLightColor = (Integer)mySunlightColorInterpolator.get(sunAltitude);
			float moonAltitude = astro.moonPosition.elevation;
			myMoonLightColor = (Integer)myMoonLightInterpolator.get(moonAltitude);
			spaceLightColor = mySunLightColor;
			// The moon competes only above the horizon, for example at night when its interpolated
			// color has a higher human luminance than the sun's.
			if (moonAltitude > 0) {
				float sunLum = ColorUtil.getHumanLuminance(mySunLightColor);
				float moonLum = ColorUtil.getHumanLuminance(myMoonLightColor);
				if (moonLum > sunLum) spaceLightColor = myMoonLightColor;
			}
			updateAmbientLightColor(spaceLightColor);
		}
	}


	public void invalidateOvercastSheetLight ()
	{
		myValidOvercastSheetLight = false;
	}


	/**
	 * Requests a light delta unconditionally, so listeners are notified of a thunder change even
	 * if the ambient color stays the same.
	 */
	void onThunderChange ()
	{
		myValidOvercastSheetLight = false;
		YoStageModelDelta req = myModel.requestDelta();
		req.light = true;
	}
	
	
	private int computeOvercastLightColor()
	{
		int c = NORMAL_OVERCAST_LIGHT_COLOR;
		if (myModel.getWeather().sky.thunderstorm.have()) c = THUNDERSTORM_LIGHT_COLOR;
		float sunLum = ColorUtil.getHumanLuminance(mySunLightColor);
		// The sun luminance is doubled, so a luminance of 0.45 gives 0.9 before the precipitation
		// adjustment and 0.5 gives 1.
		float brightness = adjustBrightnessWithPrecipitation(2 * sunLum);
		return ColorUtil.applyColorBrightness(c, brightness);
	}


	private int applyMistToAmbientLightColor (int inC)
	{
		int outC = inC;
		// Visibility of 11200 m or more leaves the color untouched, and 6400 m or less gives full
		// mist. For example, 8800 m gives alpha 0.5, so the mist color is applied with 0.5
		// opacity.
		final float DIST_MAX = 6400 + 4800;
		final float DIST_MIN = 6400;
		float airVisibility = myModel.air.getAirVisibilityM();
		if (!Float.isNaN(airVisibility) && airVisibility < DIST_MAX) {
			float alpha = Math.max(0, Math.min(1, (airVisibility - DIST_MIN) / (DIST_MAX - DIST_MIN)));
			int mistC = ColorUtil.buildColor24(myModel.air.mistColor, 1 - alpha);
			outC = ColorUtil.applyCover(inC, mistC);
		}
		return outC;
	}


	public int getCloudsLightColor ()
	{
		if (myWeather.sky.isOvercast()) {
			// Both tints are multiplied by the sheet light color; a thunderstorm uses the darker
			// tint.
			int a = 0xbcd5eb; // clouds
			if (myModel.getWeather().sky.thunderstorm.have()) a = 0xa3b9cc;
			return ColorUtil.multiply(a, getOvercastSheetLightColor());
		}
		// Under a clear sky, cloud light depends only on the sun elevation.
		float sunAltitude = myModel.getAstro().sunMoonState.sunPosition.elevation;
		return (Integer)myCloudLightForCleanSkyInterpolator.get(sunAltitude);
	}


	public int getOvercastSheetLightColor ()
	{
		int c = 0;
		if (myValidOvercastSheetLight) c = myOvercastSheetLightColor;
		else {
			// The flag is set before computing, so the value below is reused until the flag is
			// cleared again.
			myValidOvercastSheetLight = true;
			float sunAltitude = myModel.getAstro().sunMoonState.sunPosition.elevation;
			float factor = (Float)myOvercastSheetBrightnessInterpolator.get(sunAltitude);
			factor = adjustBrightnessWithPrecipitation(factor);
			c = NORMAL_OVERCAST_SHEET_LIGHT_COLOR;
			if (myModel.getWeather().sky.thunderstorm.have()) {
				c = THUNDERSTORM_LIGHT_COLOR;
				ThunderModel flash = myModel.thunder;
				if (flash.isFlash()) {
					// During a flash, the thunder gray is covered toward white with an alpha of at
					// least 0.5, capped at 1.
					c = ColorUtil.applyAlphaCover(c, Math.min(1, 0.5f + flash.findFlashCoverAlpha()), 0xffffff);
				}
			}
			else c = ColorUtil.applyColorBrightness(c, factor);
			myOvercastSheetLightColor = c;
			c = myOvercastSheetLightColor;
		}

		return c;
	}


	private float adjustBrightnessWithPrecipitation (float factor)
	{
		Precipitation precipitation = myWeather.sky.precipitation;
		if (precipitation.have()) {
			float frozenFactor = 0.8f;
			if (precipitation.mode == "snow" || precipitation.mode == "hail") frozenFactor = 1;
			// Only factors inside [0.8, 1] are remapped, linearly onto [0.8, frozenFactor]. For
			// rain every such factor becomes 0.8 (for example 0.9 becomes 0.8), while for snow or
			// hail the mapping leaves it unchanged. Values outside the range pass through as they
			// are.
			if (!(factor < 0.8f) && !(factor > 1)) factor = 0.8f + (frozenFactor - 0.8f) * (factor - 0.8f) / (1 - 0.8f);
		}
		return factor;
	}


	private void updateAmbientLightColor (int inC)
	{
		int outC = inC;
		float factor = myWeather.sky.getOvercastTransitionPhase();
		// A phase of zero skips the overcast color computation entirely.
		if (factor != 0) outC = ColorUtil.tintColor(inC, computeOvercastLightColor(), factor);

		outC = applyMistToAmbientLightColor(outC);
		// Listeners get a light delta only when the final color differs from the stored one.
		if (myAmbientLightColor != outC) {
			myAmbientLightColor = outC;
			YoStageModelDelta req = myModel.requestDelta();
			req.light = true;
		}
	}

	public int getAmbientLightColor ()
	{
		return myAmbientLightColor;
	}

	public boolean isDarkForHuman ()
	{
		// The ambient light counts as dark below a human luminance of 0.5.
		return ColorUtil.getHumanLuminance(myAmbientLightColor) < 0.5; 
	}
}
