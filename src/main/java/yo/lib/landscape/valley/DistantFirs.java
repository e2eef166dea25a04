/*
 * Builds one snow-covered StaticObjectPart per DISTANCES entry. The parts are named fir1 upward,
 * and each sits at its entry's distance.
 */
package yo.lib.landscape.valley;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;

public class DistantFirs extends LandscapePart {
	public static double[] DISTANCES = new double[]{800, 800, 800, 720, 560, 560, 400, 480, 400};
	
	public DistantFirs() {
		String name;
		for (int i = 0; i < DISTANCES.length; i++) {
			float distance = (float)DISTANCES[i];
			name = "fir" + (i + 1);
			StaticObjectPart so = new StaticObjectPart(name, distance);
			so.snowInWinter = true;
			add(so);
		}
	}
	
}
