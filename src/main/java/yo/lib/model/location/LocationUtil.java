package yo.lib.model.location;

/**
 * Location id helpers. Ids come as geonames numbers, with or without the "gn:" prefix; the
 * normalized form is the bare number.
 */
public class LocationUtil {
	private static final String GEONAMES_PREFIX = "gn:";

	/**
	 * Strips the "gn:" prefix, e.g. "gn:5128581" gives "5128581". Null stays null.
	 */
	public static String normalizeId(String id) {
		if (id == null) return null;
		// Only a leading prefix is removed. Other ids come back as they are.
		if (id.startsWith(GEONAMES_PREFIX)) id = id.substring(GEONAMES_PREFIX.length());
		return id;
	}

	/**
	 * The geonames number of an id, as text for URLs, e.g. "gn:2643743" gives "2643743".
	 */
	public static String idToNumber(String id) {
		// Same result as normalizeId, since the normalized form is already the bare number.
		return normalizeId(id);
	}
}
