package yo.lib.landscape.airport.city;

import yo.lib.stage.landscape.LandscapePart;

/**
 * The city behind the airport, "city_mc": from far to near the Kupchino blocks and the ramp,
 * then Ozerki and the downtown towers. Each district sets its own parallax distance.
 */
public class City extends LandscapePart {

	public City() {
		super("city_mc");
		// Keep the far-to-near order of the class comment.
		add(new Kupchino());
		add(new Ramp());
		add(new Ozerki());
		add(new Downtown());
	}
}
