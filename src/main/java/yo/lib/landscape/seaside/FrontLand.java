package yo.lib.landscape.seaside;

import yo.lib.stage.landscape.parts.AirCoveredPart;

/**
 * The near shore with its rocks and bushes, "frontLand_mc": ground shaded from its front edge up
 * to the water line, snowed over in winter.
 */
public class FrontLand extends AirCoveredPart {
	private static final float DISTANCE_FRONT = 100;
	private static final float DISTANCE_BACK = 400;

	public FrontLand() {
		super("frontLand_mc", DISTANCE_FRONT, DISTANCE_BACK);
		snowInWinter = true;
		// Parallax at 200, between the front (100) and the back (400), so the shore moves like its
		// middle.
		setParallaxDistance(200);
	}
}
