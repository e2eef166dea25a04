package yo.lib.stage.landscape.parts;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

import yo.lib.effects.water.Water;
import yo.lib.effects.water.WaveSheet;
import yo.lib.effects.water.WindToWaterColorInterpolator;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.LightModel;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Water of a landscape: the water picture found at the path, tinted from its front to its back
 * distance and by the wind, with a Water box on top carrying the waves and, by night, the moon
 * path. Subclasses set up the water in doInitWater() and the waves for the weather in
 * doUpdateWaveSheet() and doUpdateMoonWaveSheet().
 */
public abstract class ClassicWaterPart extends LandscapePart {
	/**
	 * At or below this temperature (C) the water is taken as frozen and calm.
	 */
	private static final float NO_WAVE_TEMPERATURE = -2;

	protected Water myWater;
	protected boolean myShowMoonWaves = true;

	private WindToWaterColorInterpolator myWindToWaterColorInterpolator;
	private float myFrontDistance = 0;
	private float myBackDistance = 0;
	/**
	 * NaN means reflection clips are not tinted and keep their own colors.
	 */
	private float myReflectionDistance = Float.NaN;
	private float[] myCtv = CtvUtil.createVector();
	private float[] myTopCtv = CtvUtil.createVector();

	public ClassicWaterPart(String path, String anchor) {
		super(path, anchor);
	}

	public void setWindToWaterColorInterpolator(WindToWaterColorInterpolator value) {
		myWindToWaterColorInterpolator = value;
	}

	protected void setDistanceRange(float front, float back) {
		myFrontDistance = front;
		myBackDistance = back;
	}

	/**
	 * Clips added to the water's reflection are tinted for this distance.
	 */
	protected void setReflectionDistance(float value) {
		myReflectionDistance = value;
		// Before attach myWater is null and updateLight would need it, so only an attached part
		// repaints.
		if (myIsAttached) updateLight();
	}

	/**
	 * Moon path sheet with the settings of source; subclasses narrow it afterwards.
	 */
	protected WaveSheet createMoonWaveSheetFromSource(WaveSheet source) {
		WaveSheet sheet = source.createCopy();
		sheet.setVisible(false);
		return sheet;
	}

	protected boolean isNoWaveTemperature() {
		float t = stageModel.getWeather().temperature.getValue();
		// An unknown (NaN) temperature never counts as frozen.
		return !Float.isNaN(t) && t <= NO_WAVE_TEMPERATURE;
	}

	protected abstract void doInitWater();

	protected abstract void doUpdateWaveSheet();

	protected abstract void doUpdateMoonWaveSheet(WaveSheet sheet);

	@Override
	protected void doAttach() {
		// The Water box exists before doInitWater(), so subclasses can set it up there; play state
		// and colors follow.
		myWater = new Water(stageModel.ticker);
		((DisplayObjectContainer)getDob()).addChild(myWater);
		doInitWater();
		myWater.setPlay(isPlay());
		update();
	}

	@Override
	protected void doDetach() {
		myWater.parent.removeChild(myWater);
		myWater.dispose();
		myWater = null;
	}

	@Override
	protected void doPlay(boolean mode) {
		// This may be called while detached, when myWater is null.
		if (myWater != null) myWater.setPlay(mode);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// A weather change redoes the waves and then the light; a light change alone only
		// recolors.
		if (delta.all || delta.weather) update();
		else if (delta.light) updateLight();
	}

	private void update() {
		doUpdateWaveSheet();
		updateLight();
	}

	private void updateLight() {
		YoStageModel model = stageModel;
		float wind = Math.abs(model.getWindSpeed2d());
		// Unknown wind counts as calm.
		if (Float.isNaN(wind)) wind = 0;
		// Without an interpolator the water is not tinted by the wind.
		int waterColor = myWindToWaterColorInterpolator == null ? 0xffffff : myWindToWaterColorInterpolator.get(wind);

		// The picture: top corners at the back distance, bottom corners at the front one.
		model.findColorTransform(myTopCtv, myBackDistance, LightModel.MATERIAL_GROUND, waterColor);
		// myCtv is reused three times: the front color, then the reflection color, then the wave
		// color. paintPicture must run before it is overwritten.
		model.findColorTransform(myCtv, myFrontDistance, LightModel.MATERIAL_GROUND, waterColor);
		paintPicture(getDob());

		ArrayList<DisplayObject> clips = myWater.getReflectionClips();
		if (!Float.isNaN(myReflectionDistance)) {
			model.findColorTransform(myCtv, myReflectionDistance, LightModel.MATERIAL_GROUND, waterColor);
			for (int i = 0; i < clips.size(); i++) {
				CtvUtil.fill(clips.get(i), myCtv);
			}
		}

		// Waves take the middle distance, e.g. front 100 and back 300 give 200.
		model.findColorTransform(myCtv, (myFrontDistance + myBackDistance) / 2);
		myWater.getWaveSheet().setColorTransform(myCtv);
		updateMoonWaves();
		myWater.updateSheets(0);
	}

	/**
	 * The moon path shows while the moon is up in a dark, clear sky; a fuller moon gives a
	 * brighter path.
	 */
	private void updateMoonWaves() {
		// A subclass may set up water with no moon path.
		WaveSheet sheet = myWater.getMoonWaveSheet();
		if (sheet == null) return;
		YoStageModel model = stageModel;
		float moonElevation = model.getAstro().sunMoonState.moonPosition.elevation;
		boolean visible = moonElevation > 0 && model.light.isDarkForHuman() && !model.getWeather().sky.isOvercast();
		sheet.setVisible(visible);
		if (!visible) return;
		doUpdateMoonWaveSheet(sheet);
		// Moon-colored glints under the air of the far water.
		model.findColorTransform(myCtv, myBackDistance, LightModel.MATERIAL_LIGHT);
		// myTopCtv is overwritten here after paintPicture used it, so the picture's back color
		// must be recomputed before the next paint.
		CtvUtil.colorLightTranform(myTopCtv, YoStageModel.MOON_LIGHT_COLOR);
		CtvUtil.concatTransforms(myTopCtv, myCtv);
		// The moon phase scales the alpha, so a thin moon gives a faint path.
		CtvUtil.alphaMultiply(myTopCtv, model.getAstro().sunMoonState.moonPhase);
		sheet.setColorTransform(myTopCtv);
	}

	private void paintPicture(DisplayObject dob) {
		// The Water box has its own tints; hidden objects are skipped and keep their old tint
		// until a later paint while shown.
		if (dob == myWater || !dob.isVisible()) return;
		if (dob instanceof Sprite) {
			Sprite sprite = (Sprite)dob;
			// Vertices 0 and 1 are the top corners, 2 and 3 the bottom ones.
			sprite.setVertexColorTransform(0, myTopCtv);
			sprite.setVertexColorTransform(1, myTopCtv);
			sprite.setVertexColorTransform(2, myCtv);
			sprite.setVertexColorTransform(3, myCtv);
		}
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer c = (DisplayObjectContainer)dob;
			for (int i = 0, n = c.children.size(); i < n; i++) {
				paintPicture(c.getChildAt(i));
			}
		}
	}
}
