/*
 * Sets up the river's water surface on top of the classic water part. doInitWater gives the water
 * a fixed rectangle scaled by display density and sets its distance range. It then builds a
 * perspective wave sheet from the shared wave texture, and a narrower moon wave sheet when moon
 * waves are shown. The two update hooks set density and amplitude on those sheets from the stage's
 * 2D wind speed and from whether the temperature allows waves.
 */
package yo.lib.landscape.valley;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.Rectangle;
import rs.lib.util.MathUtil;

import yo.lib.effects.water.WaveSheet;
import yo.lib.effects.water.WindToWaterColorInterpolatorForRiver;
import yo.lib.stage.landscape.parts.ClassicWaterPart;

public class RiverWaterPart extends ClassicWaterPart {

	private static final float DISTANCE_FRONT = 1000;
	private static final float DISTANCE_BACK = DISTANCE_FRONT * 2;
	private static final float WAVES_FRONT_Z = 100;
	private static final float WAVES_BACK_Z = 420;
	private static final Rectangle BOUNDS = new Rectangle(0, -2, 553.3334f, 86.66667f);
	private FloatInterpolator myWindToDensityInterpolator;

	public RiverWaterPart() {
		super("river/waterPart_mc", null);
		// The curve rises from 0.002 at 0 m/s to 0.008 at 8 m/s, then falls to 0.001 at 15 m/s. It
		// is looked up with the absolute wind speed, so both wind directions give the same value.
		myWindToDensityInterpolator = new FloatInterpolator(new InterpolatorPoint[] {
				new InterpolatorPoint(0, 0.002f),
				new InterpolatorPoint(8, 0.008f),
				new InterpolatorPoint(15, 0.001f)});
		setWindToWaterColorInterpolator(new WindToWaterColorInterpolatorForRiver());
	}

	protected void doAttach() {
		super.doAttach();
	}
	
	protected void doDetach() {
		super.doDetach();
	}
	
	protected void doInitWater() {
		
		float dpiScale = getDpiScale();
		// The base rectangle is in unscaled units. At dpiScale 2, for example, it becomes x 0, y
		// -4, width 1106.6668 and height 173.33334.
		Rectangle b = new Rectangle(BOUNDS.x * dpiScale, BOUNDS.y * dpiScale, BOUNDS.width * dpiScale, BOUNDS.height * dpiScale);
		myWater.setBounds2(b);
		// The water spans distances 1000 to 2000, well behind the front scenery at 150.
		setDistanceRange(DISTANCE_FRONT, DISTANCE_BACK);
		
		BaseTexture t = myLandscape.getStageModel().getCoreTextures().waveTextureTask.getTexture();
		WaveSheet waveSeaSheet = new WaveSheet(t);
		myWater.setWaveSheet(waveSeaSheet);
		// Screen-space sizes below are multiplied by dpiScale, while the z values and focal length
		// are used as given.
		waveSeaSheet.setWaveIdentityScale(2f * dpiScale);
		waveSeaSheet.periodMs = 800f;
		waveSeaSheet.waveShiftXDiameter = 120f;
		waveSeaSheet.setFocalLength(120);
		waveSeaSheet.setEyeY(140 * dpiScale);
		waveSeaSheet.setX(230 * dpiScale);
		waveSeaSheet.setFrontScreenWidth(150f * dpiScale);
		
		waveSeaSheet.setFrontZ(WAVES_FRONT_Z);
		waveSeaSheet.setBackZ(WAVES_BACK_Z);
		
		if (myShowMoonWaves) {
			// The moon sheet starts from the sea sheet's settings, then gets a 20-unit front width
			// instead of 150 and a 20 shift diameter instead of 120, sharing the back z of 420.
			WaveSheet waveMoonSheet = createMoonWaveSheetFromSource(waveSeaSheet);
			waveMoonSheet.setFrontScreenWidth(20f * dpiScale);
			waveMoonSheet.setBackZ(WAVES_BACK_Z);
			waveMoonSheet.waveShiftXDiameter = 20f;
			myWater.setMoonWaveSheet(waveMoonSheet);
		}
		
	}

	protected void doUpdateWaveSheet() {
		float windSpeedMs = stageModel.getWindSpeed2d();
		float windSq = windSpeedMs * windSpeedMs;
		float windDensity = ((Float)myWindToDensityInterpolator.get(Math.abs(windSpeedMs))).floatValue();
		// Sea waves vanish, with density 0, at no-wave temperatures; otherwise density is a fixed
		// 0.0025 and amplitude a fixed 0.5, whatever the wind.
		float density = isNoWaveTemperature() ? 0.000f : 0.0025f;
		WaveSheet sheet = myWater.getWaveSheet();
		sheet.setDensity(density);
		sheet.setAmplitude(0.5f);
	}

	protected void doUpdateMoonWaveSheet(WaveSheet sheet) {
		float windSpeedMs = stageModel.getWindSpeed2d();
		float windSq = windSpeedMs * windSpeedMs;
		// Amplitude and density are driven by wind speed squared over an input range of 0 to 400,
		// where 400 is a 20 m/s wind. Amplitude lands between 0.4 and 0.7.
		float amplitude = MathUtil.linearReflection(windSq, 0, (float)Math.pow(20, 2), 0.4f, 0.7f);
		float density = MathUtil.linearReflection(windSq, 0, (float)Math.pow(20, 2), 0.01f, 0.02f);
		density = isNoWaveTemperature() ? 0.003f : 0.003f;
		sheet.setDensity(density);
		sheet.setAmplitude(amplitude);
	}
	
}
