package yo.lib.landscape.oriental;

import yo.lib.stage.landscape.parts.AirCoveredPart;

/**
 * The near bank at the bottom of the picture, "foreground_mc": ground shaded from its front edge
 * to the water, snowed over in winter.
 */
public class Foreground extends AirCoveredPart {
	private static final float DISTANCE_FRONT = 100;
	private static final float DISTANCE_BACK = 300;

	public Foreground() {
		super("foreground_mc", DISTANCE_FRONT, DISTANCE_BACK);
		snowInWinter = true;
		// The bank moves like its front edge, the nearest part of the ground.
		setParallaxDistance(DISTANCE_FRONT);
	}
}
