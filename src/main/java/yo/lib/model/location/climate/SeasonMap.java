package yo.lib.model.location.climate;

import java.util.Date;

/**
 * The seasons of a location over the year, parsed from text such as
 * "02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter" (":" or a space
 * between the month.day and the season id), entries in date order. Each season lasts until the
 * next entry's date; before the first entry the year's last season still holds.
 * Season ids are interned, so they may be compared with the constants by ==.
 */
public class SeasonMap {
	public static final String SEASON_SUMMER = "summer";
	public static final String SEASON_WINTER = "winter";
	/** Late autumn and early spring: no leaves, no snow */
	public static final String SEASON_NAKED = "naked";

	private String myText;
	/** month * 100 + day of each entry, e.g. 1217 for December 17 */
	private int[] myDayCodes;
	private String[] mySeasonIds;

	public SeasonMap(String text) {
		myText = text;
		String[] entries = text.split("/");
		myDayCodes = new int[entries.length];
		mySeasonIds = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// The id is the last part, so extra spaces or colons before it do no harm.
			String[] parts = entries[i].trim().split("[: ]");
			String[] monthDay = parts[0].split("\\.");
			// For example, "12.17" gives 1217. Malformed text throws while parsing.
			myDayCodes[i] = Integer.parseInt(monthDay[0]) * 100 + Integer.parseInt(monthDay[1]);
			// Interned, so ids compare by == with the constants.
			mySeasonIds[i] = parts[parts.length - 1].intern();
		}
	}

	/**
	 * The season of a local date (its month and day are read).
	 */
	public String getSeasonId(Date localDate) {
		// Date.getMonth() is 0-based, hence + 1. For example, March 1 gives 301.
		int code = (localDate.getMonth() + 1) * 100 + localDate.getDate();
		// Before the first entry the last season of the year still holds. For example, January 10
		// in the class example gives winter.
		String result = mySeasonIds[mySeasonIds.length - 1];
		for (int i = 0; i < myDayCodes.length; i++) {
			// Relies on date order. An entry on the day itself already counts, since only a later
			// code stops the search.
			if (myDayCodes[i] > code) break;
			result = mySeasonIds[i];
		}
		return result;
	}

	/**
	 * The text the map was made from, so it can be stored and parsed again.
	 */
	@Override
	public String toString() {
		return myText;
	}
}
