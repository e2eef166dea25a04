package rs.lib.time;

import java.util.Date;

/**
 * A clock format read from a pattern such as "h:mm:ss" (12-hour clock) or "H:mm:ss" (24-hour
 * clock); "hh" or "HH" pads the hour to two digits.
 * Dates are the wall-clock dates of TimeUtil, read with getHours(), getMinutes() and getSeconds().
 */
public class TimeFormat {

	/** 12-hour clock, for example 8:00 pm */
	public static final String DEFAULT_TIME_FORMAT = "h:mm:ss";

	private boolean myIs24Clock;
	private boolean myIsHourPadded;

	private TimeFormat(boolean is24Clock, boolean isHourPadded) {
		myIs24Clock = is24Clock;
		myIsHourPadded = isHourPadded;
	}

	public static TimeFormat parse(String pattern) {
		// Any 'H' means a 24-hour clock; "HH:mm" is 24-hour and padded, "h:mm" is neither.
		return new TimeFormat(pattern.indexOf('H') != -1, pattern.indexOf("hh") != -1 || pattern.indexOf("HH") != -1);
	}

	public boolean is24Clock() {
		return myIs24Clock;
	}

	/**
	 * The hour as the clock shows it: 0..23 on a 24-hour clock, 1..12 on a 12-hour clock.
	 */
	public String rawHour(Date date) {
		int hour = date.getHours();
		if (!myIs24Clock) {
			// 13 gives 1 and 0 gives 12, so midnight shows as 12 am and noon as 12 pm.
			hour = hour % 12;
			if (hour == 0) hour = 12;
		}
		return myIsHourPadded ? TimeUtil.zeroPad(hour) : Integer.toString(hour);
	}

	/**
	 * "am" or "pm" on a 12-hour clock, an empty string on a 24-hour clock.
	 */
	public String ampm(Date date) {
		if (myIs24Clock) return "";
		return date.getHours() < 12 ? "am" : "pm";
	}

	/**
	 * A whole-hour label, for example "18:00" or "6pm".
	 */
	public String formatHour(Date date) {
		if (myIs24Clock) return rawHour(date) + ":00";
		return rawHour(date) + ampm(date);
	}

	public String format(Date date, boolean seconds) {
		// Minutes are always padded, e.g. 8:05 pm; only the hour padding follows the pattern.
		String output = rawHour(date) + ":" + TimeUtil.zeroPad(date.getMinutes());
		if (seconds) output += ":" + TimeUtil.zeroPad(date.getSeconds());
		String ampm = ampm(date);
		// The empty marker of a 24-hour clock adds nothing, so there is no trailing space.
		if (!"".equals(ampm)) output += " " + ampm;
		return output;
	}

}
