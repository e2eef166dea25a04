package yo.lib.model.location;

/**
 * Pending-change flags collected until apply(); "all" means listeners should refresh everything.
 */
public class LocationInfoDelta {
	public boolean all = false;
	public boolean landscape = false;
	/**
	 * The landscape previews changed; nothing changes them yet.
	 */
	public boolean previews = false;

	public boolean isLandscapeChanged() {
		return landscape;
	}

	/**
	 * The info's fields as a whole (name, landscape, providers...), which every setter flags.
	 */
	public boolean isMetaChanged() {
		return all;
	}

	public boolean isPreviewsChanged() {
		return previews;
	}

	public String toString() {
		return "all=" + all + "\n" + "landscape=" + landscape;
	}
}
