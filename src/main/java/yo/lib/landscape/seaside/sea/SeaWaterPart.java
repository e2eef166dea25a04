/*
 * Sets up a sea water surface with a perspective wave sheet, an optional moon-reflection sheet,
 * and a looping wave sound. The loop exists only when a sound manager was available at init, so
 * every later sound step checks it for null. Attaching, play-state changes and each wave-sheet
 * update all re-evaluate whether the loop should sound. Wave amplitude follows the squared 2D wind
 * speed on every update.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.Rectangle;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsSoundManager;
import rs.lib.util.MathUtil;

import yo.lib.effects.water.WaveSheet;
import yo.lib.stage.landscape.parts.ClassicWaterPart;

public class SeaWaterPart extends ClassicWaterPart {
	private static final float DISTANCE_BACK = 1500;
	private static final float DISTANCE_FRONT = 400;
	private static final float WAVES_BACK_Z = 1700;
	private static final float WAVES_FRONT_Z = 400;
	/**
	 * Given in unscaled units; doInitWater multiplies every field by the DPI scale before use.
	 */
	private static final Rectangle BOUNDS = new Rectangle(101.73334f, 13.333334f, 1120.0F, 93.333336f);
	
	private RsGaplessLoop mySoundLoop;

	public SeaWaterPart() {
		super("waterPart_mc", "beacon_mc");
	}

	@Override
	protected void doInit() {
		super.doInit();
		
		RsSoundManager sm = getSoundManager();
		if (sm != null) {
			mySoundLoop = new RsGaplessLoop(sm, "yolib/waves_loop_1.ogg");
			mySoundLoop.setVolume(0.2f);
		}
	}
	
	@Override
	protected void doDispose() {
		if (mySoundLoop != null) {
			mySoundLoop.dispose();
		}
	}

	@Override
	protected void doAttach() {
		super.doAttach();
		
		if (mySoundLoop != null) {
			// Sets the play flag from isPlay and temperature before run starts the loop, so a
			// paused or freezing scene starts silent.
			validateSoundPlay();
			mySoundLoop.run(true);
		}
	}
	
	@Override
	protected void doDetach () {
		super.doDetach();
	}

	@Override
	protected void doInitWater() {
		float dpiScale = getDpiScale();
		
		// Builds a scaled copy so the shared static BOUNDS stays unchanged; with dpiScale 2 the
		// width becomes 2240.
		Rectangle bounds2 = new Rectangle(BOUNDS.x * dpiScale, BOUNDS.y * dpiScale, BOUNDS.width * dpiScale, BOUNDS.height * dpiScale);
		myWater.setBounds2(bounds2);
		
		setDistanceRange(DISTANCE_FRONT, DISTANCE_BACK);

		BaseTexture t1 = myLandscape.getStageModel().getCoreTextures().waveTextureTask.getTexture();
		WaveSheet sheet = new WaveSheet(t1);
		sheet.name = "sea wave sheet";
		myWater.setWaveSheet(sheet);
		// Screen-space values are multiplied by dpiScale, while focal length and the Z depths are
		// not.
		sheet.setWaveIdentityScale(12.0f * dpiScale);
		sheet.periodMs = 2000f;
		sheet.waveShiftXDiameter = 20f;
		sheet.setFocalLength(200.0f);
		sheet.setEyeY(390 * dpiScale);
		sheet.setX(500 * dpiScale);
		sheet.setFrontScreenWidth(800.0f * dpiScale);
		sheet.setFrontZ(WAVES_FRONT_Z);
		sheet.setBackZ(WAVES_BACK_Z);
		
		if (myShowMoonWaves) {
			WaveSheet moonSheet = createMoonWaveSheetFromSource(sheet);
			moonSheet.name = "sea Moon wave sheet";
			moonSheet.setFrontScreenWidth(20 * dpiScale);
			moonSheet.setBackZ(WAVES_BACK_Z);
			myWater.setMoonWaveSheet(moonSheet);
		}
	}

	@Override
	protected void doUpdateWaveSheet() {
		WaveSheet sheet = myWater.getWaveSheet();
		if (sheet != null) {
			float windSpeed2d = stageModel.getWindSpeed2d();
			// Squared so it is compared against squared ranges, such as 20² = 400 for amplitude,
			// mapped onto 0.5 to 1.
			windSpeed2d *= windSpeed2d;
			float density = MathUtil.linearReflection(windSpeed2d, 0, (float)Math.pow(15, 2), 1e-4f, 2e-4f);
			float amplitude = MathUtil.linearReflection(windSpeed2d, 0, (float)Math.pow(20, 2), 0.5f, 1f);
			density = 4e-5f;
			sheet.setDensity(density);
			sheet.setAmplitude(amplitude);
			
			// Re-checked on every sheet update, so a temperature change mutes or resumes the sound
			// without a separate listener.
			if (mySoundLoop != null) {
				validateSoundPlay();
			}
		}	
	}

	@Override
	protected void doUpdateMoonWaveSheet(WaveSheet sheet) {
		float windSpeed2d = stageModel.getWindSpeed2d();
		windSpeed2d *= windSpeed2d;
		// The moon sheet uses a lower amplitude range of 0.4 to 0.7 over the same 0 to 400 squared
		// wind range.
		float amplitude = MathUtil.linearReflection(windSpeed2d, 0, (float)Math.pow(20.0f, 2), 0.4f, 0.7f);
		float density = MathUtil.linearReflection(windSpeed2d, 0, (float)Math.pow(20.0f, 2), 0.01f, 0.02f);
		isNoWaveTemperature();
		density = 5e-4f;
		sheet.setDensity(density);
		sheet.setAmplitude(amplitude);
	}

	@Override
	protected void doPlay(boolean mode) {
		super.doPlay(mode);
		
		if (mySoundLoop != null) {
			validateSoundPlay();
		}
	}

	private void validateSoundPlay() {
		if (mySoundLoop != null) {
			float t = stageModel.getWeather().temperature.getValue();
			// A NaN temperature counts as not freezing, so the sound may play. At -2.0 the loop is
			// muted, while at -1.9 it follows isPlay.
			boolean isFreezing = !Float.isNaN(t) && t <= -2;
			mySoundLoop.setPlay(isPlay() && !isFreezing);
		}
	}
}
