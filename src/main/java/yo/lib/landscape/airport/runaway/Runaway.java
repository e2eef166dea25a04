/*
 * Builds the runway scene: the static runway object at DISTANCE, then a cars part and a planes
 * part on the ground symbol, both at the same vertical offset Y.
 */
package yo.lib.landscape.airport.runaway;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;

public class Runaway extends LandscapePart {
	
	public static final float DISTANCE = 200;
	private static final float Y = 1153.3334f;

	public Runaway() {
		add(new StaticObjectPart("runaway_mc", DISTANCE));
		LandscapePart p = new CarsPart("cars", "ground_mc");
		p.vectorY = Y;
		add(p);
		p = new PlanesPart("planes", "ground_mc");
		p.vectorY = Y;
		add(p);
	}

}
