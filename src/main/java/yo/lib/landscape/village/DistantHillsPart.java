package yo.lib.landscape.village;

import yo.lib.stage.landscape.parts.AirCoveredPart;

/**
 * The hills on the horizon, "distantHills_mc", hazier towards their tops and snowed over in
 * winter; they move least of the land layers.
 */
public class DistantHillsPart extends AirCoveredPart {
	private static final float DISTANCE_FRONT = 1000;
	private static final float DISTANCE_BACK = 2000;

	public DistantHillsPart() {
		super("distantHills_mc", DISTANCE_FRONT, DISTANCE_BACK);
		snowInWinter = true;
		// Parallax at the front distance, 1000. Haze runs from 1000 at the base to 2000 at the
		// tops.
		setParallaxDistance(DISTANCE_FRONT);
	}
}
