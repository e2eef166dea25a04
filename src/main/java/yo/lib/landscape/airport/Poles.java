/*
 * Groups five Pole parts, named pole1_mc through pole5_mc and each colored for distance 400, under
 * the poles_mc part.
 */
package yo.lib.landscape.airport;

import yo.lib.stage.landscape.LandscapePart;

public class Poles extends LandscapePart {

	private static final int COUNT = 5;
	public Poles() {
		super("poles_mc");
		for (int i = 0; i < COUNT; i++) {
			String prefix = "pole";
			int n = i+1;
			String name = prefix + n +"_mc";
			add(new Pole(400, name));
		}
	}
	



}
