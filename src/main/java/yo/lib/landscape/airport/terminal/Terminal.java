package yo.lib.landscape.airport.terminal;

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
		// The day flag brings the winter roof snow. The light flag brings the tint and the window
		// glow.
		if (delta.all || delta.light || delta.day) update();
	}

	private void update() {
		updateBuilding(DISTANCE, "lights_mc");
	}
}
