package yo.lib.landscape.airport.terminal;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The terminal building, "terminal_mc": its "body_mc", the roof "snow_mc" shown in winter, the
 * window glow "lights_mc" shown in the dark, and the location name written over the entrance.
 */
public class Terminal extends LandscapePart {
	private static final float DISTANCE = 280;

	public Terminal() {
		super("terminal_mc");
		add(new LocationName());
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
		DisplayObject body = content.getChildByName("body_mc");
		if (body != null) setDistanceColorTransform(body, DISTANCE);

		DisplayObject snow = content.getChildByName("snow_mc");
		if (snow != null) {
			boolean isWinter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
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
