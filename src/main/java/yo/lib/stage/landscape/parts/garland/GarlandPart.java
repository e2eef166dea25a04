/*
 * Hosts a Garland effect in the landscape, creating it on attach with the stage ticker and
 * new-year monitor and disposing of it on detach. Lamp tint comes from the stage's light color
 * transform at myDistance, together with whether the light is dark for humans.
 */
package yo.lib.stage.landscape.parts.garland;

import rs.lib.color.CtvUtil;

import yo.lib.effects.garland.Garland;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class GarlandPart extends LandscapePart {

	private Garland myGarland;
	float[] lampCtv = CtvUtil.createVector();
	private float myDistance = 1000;
	/**
	 * Copied into lampScale at each attach; nothing here changes it from 1.
	 */
	private float myInitLampScale = 1;
	
	public GarlandPart(String key) {
		super(key);
	}

	@Override
	protected void doAttach() {
		myGarland = new Garland(getContentDob(), stageModel.ticker);
		myGarland.setNewYearMonitor(stageModel.newYearMonitor);
		myGarland.setPlay(isPlay());
		myGarland.lampScale = myInitLampScale;
		updateLight();
	}

	@Override
	protected void doDetach() {
		myGarland.dispose();
		myGarland = null;
	}

	@Override
	protected void doPlay(boolean value) {
		myGarland.setPlay(value);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) {
			updateLight();
		}
	}
	
	private void updateLight() {
		// lampCtv is reused across calls and receives the light-key transform for the current
		// distance.
		stageModel.findColorTransform(lampCtv, myDistance, "light");
		boolean evening = stageModel.light.isDarkForHuman();
		myGarland.updateLight(lampCtv, evening);
	}
	
	public void setDistance(float value) {
		// Skipping equal values avoids a light update. While detached the garland is null, so the
		// light is updated on the next attach instead.
		if (myDistance == value) return;
		myDistance = value;
		if (myGarland != null) {
			updateLight();
		}
	}
}
