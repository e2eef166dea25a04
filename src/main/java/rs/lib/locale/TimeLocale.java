package rs.lib.locale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Day and month names in the current RsLocale language, in their stand-alone (title) form.
 * Day lists start with Sunday, as Date.getDay(); month lists start with January, as Date.getMonth().
 */
public class TimeLocale {

	public static List<String> getLongDayNames() {
		// Calendar.SUNDAY is 1, so the days are set as 1 to 7.
		return getNames(Calendar.DAY_OF_WEEK, Calendar.SUNDAY, 7, Calendar.LONG_STANDALONE, 0);
	}

	public static List<String> getTwoLetterDayNames() {
		// Short names are cut to two characters, e.g. "Mon" gives "Mo" in English.
		return getNames(Calendar.DAY_OF_WEEK, Calendar.SUNDAY, 7, Calendar.SHORT_STANDALONE, 2);
	}

	public static List<String> getLongMonthNames() {
		// Calendar.JANUARY is 0, so the months are set as 0 to 11.
		return getNames(Calendar.MONTH, Calendar.JANUARY, 12, Calendar.LONG_STANDALONE, 0);
	}

	public static List<String> getShortMonthNames() {
		return getNames(Calendar.MONTH, Calendar.JANUARY, 12, Calendar.SHORT_STANDALONE, 0);
	}

	/**
	 * Maps the RsLocale id to a java locale: "chs" and "cht" are the Chinese scripts, "si" is
	 * Slovenian, "fi-FI" gives "fi".
	 */
	private static Locale getJavaLocale() {
		String id = RsLocale.getLocale();
		if ("chs".equals(id)) return Locale.SIMPLIFIED_CHINESE;
		if ("cht".equals(id)) return Locale.TRADITIONAL_CHINESE;
		if ("si".equals(id)) return new Locale("sl");
		return new Locale(RsLocale.getLocaleLang(id));
	}

	/**
	 * Names of count field values from first, cut to maxLength characters (0 for no cut), with the
	 * first letter in upper case.
	 */
	private static List<String> getNames(int field, int first, int count, int style, int maxLength) {
		Locale locale = getJavaLocale();
		// The calendar starts at the current date; only the field being named is changed.
		Calendar calendar = Calendar.getInstance(locale);
		// the first day of the month exists in every month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		List<String> list = new ArrayList<String>();
		for (int i = first; i < first + count; i++) {
			calendar.set(field, i);
			String name = calendar.getDisplayName(field, style, locale);
			if (maxLength != 0 && name.length() > maxLength) name = name.substring(0, maxLength);
			// An empty name is left empty. Upper-casing uses the target locale's rules, so
			// stand-alone names written in lower case still get a capital first letter.
			if (name.length() != 0) name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
			list.add(name);
		}
		return list;
	}

}
