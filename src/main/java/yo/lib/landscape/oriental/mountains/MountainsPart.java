package yo.lib.landscape.oriental.mountains;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The far mountains, "mountains_mc", seen through the air at MountainSmokePart.DISTANCE. Their
 * "snow_mc" peaks show in winter; the smoke rising from the mountain village is a child part.
 */
public class MountainsPart extends LandscapePart {

	public MountainsPart() {
		super("mountains_mc");
		// Shares the smoke's distance, so the mountains and their smoke tint and move alike.
		setParallaxDistance(MountainSmokePart.DISTANCE);
		add(new MountainSmokePart());
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// A day change can bring or end winter, and so the peak snow.
		if (delta.all || delta.light || delta.day) update();
	}

	/**
	 * Every child but the smoke (which colours itself) takes the far tint; the snow takes the snow
	 * tint.
	 */
	private void update() {
		float distance = MountainSmokePart.DISTANCE;
		boolean isWinter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
		DisplayObjectContainer content = getContentDob();
		for (int i = 0, n = content.children.size(); i < n; i++) {
			DisplayObject child = content.getChildAt(i);
			// The smoke colours itself; tinting it here would overwrite its colour.
			if (RsUtil.equal(child.name, "smoke_mc")) continue;
			if (RsUtil.equal(child.name, "snow_mc")) {
				// Outside winter the snow is hidden and its tint is not worked out.
				child.setVisible(isWinter);
				if (isWinter) setDistanceColorTransform(child, distance, "snow");
				continue;
			}
			setDistanceColorTransform(child, distance);
		}
	}
}
