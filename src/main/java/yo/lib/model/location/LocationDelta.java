/*
 * Flags for one batched Location change event; weather carries the weather delta, null when the
 * weather did not change.
 */
package yo.lib.model.location;

import yo.lib.model.location.weather.LocationWeatherDelta;

public class LocationDelta {
	public boolean all;
	public boolean info;
	public boolean home;
	public LocationWeatherDelta weather;
	
	public LocationDelta() {
		all = false;
		info = false;
		home = false;
		weather = null;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("all=" + all + "\n");
		sb.append("info=" + info + "\n");
		sb.append("weather=" + weather + "\n");
		sb.append("home=" + home);
		return sb.toString();
	}
}
