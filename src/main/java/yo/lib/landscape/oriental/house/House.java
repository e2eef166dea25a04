package yo.lib.landscape.oriental.house;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;

import yo.lib.landscape.oriental.OrientalLandscape;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The tea house by the bridge, "house_mc": its "body_mc", the roof "snow_mc" shown in winter, and
 * "lights_mc", the paper windows and lanterns, lit in the dark.
 */
public class House extends LandscapePart {
	private static final float DISTANCE = OrientalLandscape.DISTANCE_BRIDGE;

	public House() {
		super("house_mc");
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light || delta.day) update();
	}

	private void update() {
		DisplayObjectContainer content = getContentDob();
		boolean isWinter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);

		DisplayObject body = content.getChildByName("body_mc");
		if (body != null) setDistanceColorTransform(body, DISTANCE);

		DisplayObject snow = content.getChildByName("snow_mc");
		if (snow != null) {
			snow.setVisible(isWinter);
			if (isWinter) setDistanceColorTransform(snow, DISTANCE, "snow");
		}

		DisplayObject lights = content.getChildByName("lights_mc");
		if (lights != null) {
			boolean isNight = stageModel.light.isDarkForHuman();
			lights.setVisible(isNight);
			if (isNight) setDistanceColorTransform(lights, DISTANCE, "light");
		}
	}
}
