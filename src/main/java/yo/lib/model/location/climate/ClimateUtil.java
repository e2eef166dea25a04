package yo.lib.model.location.climate;

import java.util.HashMap;
import java.util.Map;

/**
 * Climates of the landscapes. A landscape drawn for another climate maps the location's seasons
 * (given in the default climate) to the seasons it has pictures for.
 */
public class ClimateUtil {
	public static final String DEFAULT = "default";
	/** Mild wet winters: no snow, the winter looks like the bare late autumn */
	public static final String MEDITERRANIAN = "mediterranian";

	/** "fromClimate>toClimate>seasonId" to the season id in the target climate */
	private static final Map ourSeasonMap = new HashMap();

	static {
		// Only winter from default to mediterranian is mapped, to naked. Every other season maps
		// to null and stays as it is.
		ourSeasonMap.put(DEFAULT + ">" + MEDITERRANIAN + ">" + SeasonMap.SEASON_WINTER, SeasonMap.SEASON_NAKED);
	}

	/**
	 * The season id in toClimateId for a season of fromClimateId, or null when the season stays the
	 * same.
	 */
	public static String reflectSeasonId(String fromClimateId, String toClimateId, String seasonId) {
		// Built like the keys above. A null id becomes "null" in the key and matches nothing.
		return (String) ourSeasonMap.get(fromClimateId + ">" + toClimateId + ">" + seasonId);
	}
}
