package yo.lib.model.location.weather;

/**
 * What changed in a location's weather since the last apply: the current weather, the forecast,
 * or all of it (e.g. after a location switch).
 */
public class LocationWeatherDelta {
	public boolean all = false;
	public boolean current = false;
	public boolean forecast = false;

	/**
	 * Debug text, e.g. "all=false, current=true, forecast=false".
	 */
	public String toString() {
		return "all=" + all + ", current=" + current + ", forecast=" + forecast;
	}
}
