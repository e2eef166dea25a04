package yo.lib.landscape.oriental.pine;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * One cluster of pine needles, a child container of "pine_mc". It rocks about its own rest
 * rotation and shifts a little sideways in the wind, wider and faster as the wind grows (full
 * swing at 15 m/s). Its "snow_mc" layer shows in winter.
 */
public class PineSprayGroup {
	/**
	 * Largest swing in full wind, radians.
	 */
	private static final float MAX_ANGLE = 0.035f;
	/**
	 * Largest sideways shift in full wind, unscaled pixels.
	 */
	private static final float MAX_SHIFT = 1.5f;

	private YoStageModel myStageModel;
	private DisplayObjectContainer myDob;
	private float myDpiScale;
	private float myRestRotation;
	private float myRestX;
	private float myPhase;
	/**
	 * Own pace around 1, so the clusters never move in step.
	 */
	private float mySpeed;
	private float myAmplitudeFactor = 0;
	private float mySpeedFactor = 1;
	private float[] myCtv = CtvUtil.createVector();
	private float[] mySnowCtv = CtvUtil.createVector();

	public PineSprayGroup(YoStageModel stageModel, DisplayObjectContainer dob, float dpiScale) {
		myStageModel = stageModel;
		myDob = dob;
		myDpiScale = dpiScale;
		// Rest pose read once. render() offsets from it and dispose() puts it back, so the swing
		// never drifts.
		myRestRotation = dob.getRotation();
		myRestX = dob.getX();
		// A random start phase keeps the clusters from swinging together.
		myPhase = (float)(Math.random() * 2 * Math.PI);
		// Pace lies in [0.8, 1.2).
		mySpeed = 0.8f + 0.4f * (float)Math.random();
		updateWind();
		updateLight();
	}

	public void dispose() {
		myDob.setRotation(myRestRotation);
		myDob.setX(myRestX);
	}

	/**
	 * @param dt seconds since the last call
	 */
	public void render(float dt) {
		// About one swing in two seconds when calm, quicker in strong wind.
		myPhase += dt * mySpeed * mySpeedFactor * Math.PI;
		// When calm the amplitude factor is 0, so the cluster stays at rest while the phase runs
		// on.
		float s = (float)Math.sin(myPhase) * myAmplitudeFactor;
		myDob.setRotation(myRestRotation + s * MAX_ANGLE);
		// The shift is scaled by DPI so it looks the same on dense screens.
		myDob.setX(myRestX + s * MAX_SHIFT * myDpiScale);
	}

	public void handleStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.weather) updateWind();
		if (delta.all || delta.light || delta.day) updateLight();
	}

	private void updateWind() {
		float speed = myStageModel.getWindSpeed2d();
		// A NaN wind counts as calm. Only the strength matters, not the sign.
		speed = Float.isNaN(speed) ? 0 : Math.abs(speed);
		// For example, 7.5 m/s gives amplitude 0.5 (0.0175 rad, 0.75 px) and pace factor 1.75.
		// From 15 m/s the swing is full.
		myAmplitudeFactor = Math.min(1, speed / 15);
		mySpeedFactor = 1 + speed / 10;
	}

	/**
	 * Needles take the tint of the pine's distance, the snow layer the snow tint.
	 */
	private void updateLight() {
		boolean isWinter = RsUtil.equal(myStageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
		myStageModel.findColorTransform(myCtv, Pine.DISTANCE);
		myStageModel.findColorTransform(mySnowCtv, Pine.DISTANCE, "snow");
		for (int i = 0, n = myDob.children.size(); i < n; i++) {
			DisplayObject child = myDob.getChildAt(i);
			if (RsUtil.equal(child.name, "snow_mc")) {
				child.setVisible(isWinter);
				// The snow tint is applied even when the snow is hidden, so it is ready when
				// winter comes.
				CtvUtil.fill(child, mySnowCtv);
			} else {
				CtvUtil.fill(child, myCtv);
			}
		}
	}
}
