package yo.lib.stage.sky.model;

import yo.lib.stage.model.YoStageModelDelta;

/**
 * What changed in a SkyModel since its last dispatch.
 */
public class SkyModelDelta {
	/** Size, scale or the sun and moon band of the sky changed */
	public boolean size = false;
	/** The stage model change behind this one, null when only the sky geometry changed */
	public YoStageModelDelta stageDelta = null;
}
