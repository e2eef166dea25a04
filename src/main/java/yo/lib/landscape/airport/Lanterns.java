/*
 * Groups seven Lantern parts, named lantern1_mc through lantern7_mc and each colored for distance
 * 400, under the lanterns_mc part.
 */
package yo.lib.landscape.airport;

import yo.lib.stage.landscape.LandscapePart;

public class Lanterns extends LandscapePart {

	private static final int COUNT = 7;
	public Lanterns() {
		super("lanterns_mc");
		for (int i = 0; i < COUNT; i++) {
			String prefix = "lantern";
			// Names are 1-based: i = 0 yields "lantern1_mc".
			int n = i+1;
			String name = prefix + n +"_mc";
			add(new Lantern(400, name));
		}
	}
	



}
