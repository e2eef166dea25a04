package yo.lib.landscape.oriental.house;

import yo.lib.landscape.oriental.OrientalLandscape;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The tea house by the bridge, "house_mc": its "body_mc", the roof "snow_mc" shown in winter, and
 * "lights_mc", the paper windows and lanterns, lit in the dark.
 */
public class House extends LandscapePart {
	/**
	 * Shares the bridge's distance, so the house tints and moves like the bridge.
	 */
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
		// The day flag is needed for the winter roof snow.
		if (delta.all || delta.light || delta.day) update();
	}

	private void update() {
		updateBuilding(DISTANCE, "lights_mc");
	}
}
