package yo.lib.model.location;

/**
 * Pending-change flags collected until apply(); "all" means listeners should refresh everything.
 */
public class LocationInfoDelta {
	public boolean all = false;
	public boolean landscape = false;

	public String toString() {
		return "all=" + all + "\n" + "landscape=" + landscape;
	}
}
