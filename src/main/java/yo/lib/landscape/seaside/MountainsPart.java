package yo.lib.landscape.seaside;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * The mountains on the horizon, "mountains_mc", far behind the sea. With a "snow_mc" child their
 * peaks show snow in winter.
 */
public class MountainsPart extends StaticObjectPart {
	private static final float DISTANCE = 5000;

	public MountainsPart() {
		super("mountains_mc", DISTANCE);
		// The same distance sets tint and parallax, so the range barely moves.
		setParallaxDistance(DISTANCE);
	}
}
