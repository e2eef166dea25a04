package yo.lib.model.location.moment;

import java.util.Date;
import java.util.Locale;

import rs.lib.RsSystemContext;
import rs.lib.astro.RiseSetTime;
import rs.lib.locale.RsLocale;
import rs.lib.time.TimeUtil;

/**
 * Texts of the moment's day for the inspector.
 */
public class MomentModelUtil {

	public static String formatSunrise(MomentModel model) {
		// A null rise or set time is shown as "absent" by formatTime().
		return formatTime(model.day.getSunRiseSetTime().getRiseTime());
	}

	public static String formatSunset(MomentModel model) {
		return formatTime(model.day.getSunRiseSetTime().getSetTime());
	}

	/**
	 * "Day Length: 13 h 45 min", from sunrise to sunset wrapped to one day; "absent" when the sun
	 * does not rise or set that day.
	 */
	public static String formatDayLength(MomentModel model) {
		RiseSetTime rst = model.day.getSunRiseSetTime();
		Date rise = rst.getRiseTime();
		Date set = rst.getSetTime();
		String value;
		if (rise != null && set != null) {
			float riseMinutes = rise.getHours() * 60 + rise.getMinutes();
			float setMinutes = set.getHours() * 60 + set.getMinutes();
			// For example, rise 06:00 (360) and set 19:45 (1185) give 825 min, 13.75 h. Rise 22:30
			// and set 05:15 wrap to 405 min. An equal rise and set gives 0, not 24 h.
			value = TimeUtil.formatTimeInterval(((1440 + setMinutes - riseMinutes) % 1440) / 60);
		}
		else {
			value = absent();
		}
		return RsLocale.get("Day Length") + ": " + value;
	}

	private static String formatTime(Date time) {
		return time != null ? RsSystemContext.geti().getTimeFormat().format(time, false) : absent();
	}

	private static String absent() {
		// Lowercased with the device's default locale.
		return RsLocale.get("Absent").toLowerCase(Locale.getDefault());
	}
}
