package yo.lib.model.location;

/**
 * Flags collected by LocationManager between apply calls: the whole list, the home location and
 * the selected location.
 */
public class LocationManagerDelta {
	public boolean all = false;
	public boolean home = false;
	public boolean selection = false;

	/**
	 * For logging, e.g. "all=false, home=true, selection=false".
	 */
	public String toString() {
		return "all=" + all + ", home=" + home + ", selection=" + selection;
	}
}
