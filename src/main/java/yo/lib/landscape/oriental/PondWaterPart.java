/*
 * Configures the pond water in the oriental scene: it sets the water bounds, the distance range
 * and a perspective wave sheet, plus an optional narrower moon-wave sheet derived from it. The
 * base water part calls the `doInit` and `doUpdate` hooks here; positions and widths are
 * multiplied by the DPI scale, while z values and the focal length are not.
 */
package yo.lib.landscape.oriental;

import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Rectangle;
import rs.lib.util.MathUtil;

import yo.lib.effects.water.WaveSheet;
import yo.lib.effects.water.WindToWaterColorInterpolatorForPond;
import yo.lib.stage.landscape.parts.ClassicWaterPart;

public class PondWaterPart extends ClassicWaterPart {
	private static final float DISTANCE_FRONT = 400;
	/**
	 * Water area in unscaled pixels. At DPI scale 2 it becomes (880, 0, 1840, 200).
	 */
	private static final Rectangle BOUNDS = new Rectangle(440, 0, 920, 100);
	private static final float WAVES_FRONT_Z = 100;
	private static final float WAVES_BACK_Z = 420;
	private static final float DISTANCE_BACK = 1500;
	private FloatInterpolator myWindToDensityInterpolator;

	public PondWaterPart() {
		super("water_mc/waterPart_mc", null);
		// The density rises from 0.002 at wind speed 0 to 0.008 at 8, then falls to 0.001 at 15.
		myWindToDensityInterpolator = new FloatInterpolator(new InterpolatorPoint[]{new InterpolatorPoint(0, 0.002f), new InterpolatorPoint(8, 0.008f), new InterpolatorPoint(15, 0.001f)});

		setWindToWaterColorInterpolator(new WindToWaterColorInterpolatorForPond());
	}
	
	@Override
	protected void doAttach() {
		super.doAttach();
		
		// The reflection clip is looked up among the parent's children by name and used only if it
		// is present.
		DisplayObject clip = getDob().parent.getChildByName("reflection_mc");
		if(clip != null) {
			myWater.addClipToReflection(clip);
			setReflectionDistance(400);
		}
	}
	
	@Override
	protected void doDetach() {
		super.doDetach();
	}

	@Override
	protected void doInitWater() {
		float dpiScale = getDpiScale();

		//bounds
		Rectangle boundsScaled = new Rectangle(BOUNDS.x * dpiScale, BOUNDS.y * dpiScale, BOUNDS.width * dpiScale, BOUNDS.height * dpiScale);
		myWater.setBounds2(boundsScaled);

		setDistanceRange(DISTANCE_FRONT, DISTANCE_BACK);
		
		//wave sheet
		
		BaseTexture texture = myLandscape.getStageModel().getCoreTextures().waveTextureTask.getTexture();
		WaveSheet waveSheet = new WaveSheet(texture);
		myWater.setWaveSheet(waveSheet);
		waveSheet.setWaveIdentityScale(56f/6  * dpiScale);
		waveSheet.periodMs = 1800;
		
		float moonWaveDiameter = 120;
		waveSheet.waveShiftXDiameter = moonWaveDiameter;
		waveSheet.setFocalLength(120);
		waveSheet.setEyeY(210 * dpiScale);
		waveSheet.setX(500 * dpiScale);
		waveSheet.setFrontScreenWidth(700 * dpiScale);
		waveSheet.setFrontZ(WAVES_FRONT_Z);
		waveSheet.setBackZ(WAVES_BACK_Z);
		
		// The moon-wave sheet copies the main sheet's setup and then narrows it to a front width
		// of 40 × DPI scale.
		if(myShowMoonWaves) {
			WaveSheet moonWaveSheet = createMoonWaveSheetFromSource(waveSheet);
			moonWaveSheet.setFrontScreenWidth(40 * dpiScale);
			moonWaveSheet.setBackZ(WAVES_BACK_Z);
			moonWaveSheet.waveShiftXDiameter = 20;
			myWater.setMoonWaveSheet(moonWaveSheet);
		}
		
	}

	@Override
	protected void doUpdateWaveSheet() {
		float windSpeed = stageModel.getWindSpeed2d();
		float density = myWindToDensityInterpolator.get(Math.abs(windSpeed));
		float amplitude = 0.5f;
		
		// The density applied is 0 when `isNoWaveTemperature` holds and 0.0005 otherwise. The
		// amplitude is always 0.5.
		density = isNoWaveTemperature() ? 0 : 0.0005f;
		
		WaveSheet sheet = myWater.getWaveSheet();
		sheet.setDensity(density);
		sheet.setAmplitude(amplitude);
	}
	
	@Override
	protected void doUpdateMoonWaveSheet(WaveSheet moonWaveSheet) {
		float windSpeed = stageModel.getWindSpeed2d();
		float windSpeedSquare = windSpeed * windSpeed;
		float maxVisibleWindSpeed = 20;
		float maxWindSpeedSquare = (float)Math.pow(maxVisibleWindSpeed, 2);
		// The amplitude follows the squared wind speed, with wind from 0 to 20 (0 to 400 squared)
		// mapped onto 0.4 to 0.7.
		float amplitude = MathUtil.linearReflection(windSpeedSquare, 0, maxWindSpeedSquare, 0.4f, 0.7f);
		float density = MathUtil.linearReflection(windSpeedSquare, 0, maxWindSpeedSquare, 0.010f, 0.020f);

		if(isNoWaveTemperature()) {
		}
		
		// The moon-wave density applied is always 0.003.
		density = 0.003f;
		
		moonWaveSheet.setDensity(density);
		moonWaveSheet.setAmplitude(amplitude);
	}

}
