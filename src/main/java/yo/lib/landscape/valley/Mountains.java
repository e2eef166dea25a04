package yo.lib.landscape.valley;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * The mountain range behind the valley, "mountains", the farthest land layer; the landscape sets
 * its parallax distance. With a "snow_mc" child the snow shows in winter, otherwise the whole
 * range turns snowy then.
 */
public class Mountains extends StaticObjectPart {
	private static final float DISTANCE = 3000;

	public Mountains() {
		// Tint distance 3000. The landscape, not this part, sets the parallax.
		super("mountains", DISTANCE);
		snowInWinter = true;
	}
}
