package yo.lib.landscape.airport;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Airfield signs. Each child of "signs_mc" is one sign: its "body_mc" takes the ground tint, and
 * its optional "light_mc" panel glows only while it is dark for humans.
 */
public class Signs extends LandscapePart {
	private static final float DISTANCE = 200;

	public Signs() {
		super("signs_mc");
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) update();
	}

	private void update() {
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObjectContainer content = getContentDob();
		for (int i = 0, n = content.children.size(); i < n; i++) {
			DisplayObject sign = content.getChildAt(i);
			// A child that is not a container is one flat sprite and takes the ground tint whole.
			if (!(sign instanceof DisplayObjectContainer)) {
				setDistanceColorTransform(sign, DISTANCE);
				continue;
			}
			DisplayObjectContainer c = (DisplayObjectContainer)sign;
			DisplayObject body = c.getChildByName("body_mc");
			DisplayObject light = c.getChildByName("light_mc");
			if (body != null) setDistanceColorTransform(body, DISTANCE);
			if (light != null) {
				// Visibility is set on every update, so the glow also goes off at dawn. The light
				// tint is only worked out while the glow shows.
				light.setVisible(isNight);
				if (isNight) setDistanceColorTransform(light, DISTANCE, "light");
			}
		}
	}
}
