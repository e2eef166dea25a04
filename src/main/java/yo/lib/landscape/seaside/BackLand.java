package yo.lib.landscape.seaside;

import yo.lib.stage.landscape.parts.AirCoveredPart;

/**
 * The far shore across the bay, "backLand_mc": ground hazier towards its top, snowed over in
 * winter. The landscape sets its parallax distance.
 */
public class BackLand extends AirCoveredPart {
	private static final float DISTANCE_FRONT = 300;
	private static final float DISTANCE_BACK = 1000;

	public BackLand() {
		// Haze runs from 300 at the lower edge to 1000 at the top.
		super("backLand_mc", DISTANCE_FRONT, DISTANCE_BACK);
		snowInWinter = true;
	}
}
