package yo.lib.stage.model;

import yo.lib.model.location.moment.MomentModelDelta;

/**
 * What changed in a YoStageModel since its last dispatch; changes accumulate in one delta until
 * the model's deferred validate sends it.
 */
public class YoStageModelDelta {
	/** Everything may have changed: redraw it all */
	public boolean all = false;
	/** Ambient light (sun, moon, overcast, mist or thunder flash) changed */
	public boolean light = false;
	/** Air or mist color or density changed */
	public boolean air = false;
	/** The moment's weather was picked again */
	public boolean weather = false;
	/** The local day, or its season, changed */
	public boolean day = false;
	/** The moment model's delta behind this change, null when it came from the stage itself */
	public MomentModelDelta momentModelDelta = null;

	/**
	 * Lists every flag and the moment delta, which reads null when the change came from the stage
	 * itself.
	 */
	public String toString() {
		return "all=" + all + ", light=" + light + ", air=" + air + ", weather=" + weather + ", day=" + day
				+ ", momentModelDelta=" + momentModelDelta;
	}
}
