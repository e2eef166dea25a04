/*
 * Converts between the device's local time and GMT, derives local day, hour and minute counts from
 * epoch milliseconds, and formats and parses ISO-style dates, times and hour intervals. A "GMT"
 * Date here is an instant shifted by timezoneOffset plus an optional correction in minutes, so
 * that its local fields read the GMT wall clock. toGmt and toLocalTime apply and undo that shift
 * in place. The day, hour and minute counters use timezoneOffset alone and ignore the correction.
 * timezoneOffset, the correction and calendar are static state shared by every caller, and
 * createGmt refreshes timezoneOffset on each call.
 */
package rs.lib.time;

import android.content.Context;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.locale.TimeLocale;
import rs.lib.util.MathUtil;
import rs.lib.util.Timer;

public class TimeUtil {

	public static String FORMAT_LONG = "long";
	public static String FORMAT_SHORT = "short";
	public static String FORMAT_TWO_LETTER = "twoLetter";
	public static final long MS_IN_DAY = 24 * 60 * 60 * 1000;
	public static final long MS_IN_HOUR = 60 * 60 * 1000;
	public static final long MS_IN_MINUTE = 60 * 1000;
	/**
	 * Indexed from January at 0; February is given its non-leap length.
	 */
	public static final int[] DAYS_IN_MONTH = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	public static long MS_1_JAN_2013 = 1356998400891L;
    /**
     * When set, createGmt returns a copy of this instead of the real clock, so callers can change
     * the result without touching it.
     */
    public static Date debugGmt = null;
	
	/**
	 * Groups 1 to 3 are year, month and day; groups 5, 6 and 8 are hour, minute and second; group
	 * 9 is the zone, either Z or an offset whose signed hours are group 11 and minutes group 13.
	 * The time and zone parts are optional, and single-digit fields are accepted.
	 */
	private static final Pattern ISO_DATE_REGEXP = Pattern
	.compile("(\\d{4})-(\\d\\d?)-(\\d\\d?)(T(\\d\\d?):(\\d\\d?)(:(\\d\\d?))?)?(Z|(([+-]\\d\\d?)(:(\\d\\d?))?))?", Pattern.CASE_INSENSITIVE);
	private static final String ISO_DATE_NO_TIMEZONE_TEMPLATE = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String ISO_DATE_TEMPLATE = "yyyy-MM-dd";
	/**
	 * Group 1 is an optional minus, groups 2 and 3 are hours and minutes, and group 5 holds
	 * optional seconds; whitespace may follow the minus.
	 */
	private static final Pattern TIME_INTERVAL_REGEXP = Pattern.compile("(-)?\\s*(\\d\\d?):(\\d\\d?)(:(\\d\\d?))?", Pattern.CASE_INSENSITIVE);
	private static DateFormat ISO_DATE_NO_TIMEZONE_DATE_FORMAT = new SimpleDateFormat(ISO_DATE_NO_TIMEZONE_TEMPLATE, Locale.getDefault());
	private static DateFormat ISO_DATE_FORMAT = new SimpleDateFormat(ISO_DATE_TEMPLATE, Locale.getDefault());

    public static Signal onLocalGmtCorrectionChange = new Signal();
    /**
     * Extra minutes added to timezoneOffset in the NaN branch of toGmt and toLocalTime; changed
     * through setLocalGmtCorrectionMinutes.
     */
    private static int ourLocalGmtCorrectionMinutes = 0;

	public static final Calendar calendar = Calendar.getInstance(Locale.getDefault());

	public static long timezoneOffset;
	static {
		int offset = calendar.get(Calendar.ZONE_OFFSET);
		int dst = calendar.get(Calendar.DST_OFFSET);
        // timezoneOffset is minutes to add to local time to get GMT, so it has the opposite sign
        // of the zone offset. For example, at UTC+2 with no DST, 7200000 ms gives -120. createGmt
        // reads it again, so a later DST switch or zone change is picked up.
        timezoneOffset = -(long)((offset + dst) / (60f * 1000f));
	}

	/**
	 * Returns the current time as a GMT-shifted Date. For example, at UTC+2 timezoneOffset becomes
	 * -120, and toGmt adds (-120 + correction) minutes, so with no correction the instant moves
	 * back two hours.
	 */
	public static Date createGmt() {
        if(debugGmt != null) {
            return (Date)debugGmt.clone();
        }
        timezoneOffset = -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / MS_IN_MINUTE;
        return toGmt(new Date(), Float.NaN);
    }

	public static Date createLocalTime(float timezone) {
		return toLocalTime(createGmt(), timezone);
	}
	
	/**
	 * Mutates and returns the given date. With NaN the device offset and the correction are
	 * removed; otherwise timezone is an hour offset such as 5.5, added as 5.5 times MS_IN_HOUR. A
	 * null date returns null.
	 */
	public static Date toLocalTime(Date date, float timezone) {
		if(date == null) return null;
		if(Float.isNaN(timezone)) {
			date.setTime(date.getTime() - (timezoneOffset + ourLocalGmtCorrectionMinutes) * MS_IN_MINUTE);
		} else {
			date.setTime(date.getTime() + (long)(MS_IN_HOUR * timezone));
		}
		return date;
	}
	
	/**
	 * Inverse of toLocalTime for the same timezone argument; mutates date in place and expects it
	 * to be non-null.
	 */
	public static Date toGmt(Date date, float timezone) {
		if(Float.isNaN(timezone)) {
			date.setTime(date.getTime() + (timezoneOffset + ourLocalGmtCorrectionMinutes) * MS_IN_MINUTE);
		} else {
			date.setTime(date.getTime() - (long)(MS_IN_HOUR * timezone));
		}
		return date;
	}
	
	/**
	 * Compares the local month, then the day, with the year checked first when checkYear is set,
	 * and returns -1, 0 or 1. Two nulls compare equal, and a single null gives 1 whichever side it
	 * is on.
	 */
	public static int compareDatesSlow(Date a, Date b, boolean checkYear) {
		if(a == null || b == null) return a == b ? 0 : 1;
		int diff;
		if(checkYear) {
			diff = compareInts(a.getYear(), b.getYear());
			if(diff != 0) return diff;
		}
		diff = compareInts(a.getMonth(), b.getMonth());
		if(diff != 0) return diff;
		diff = compareInts(a.getDate(), b.getDate());
		return diff == 0 ? 0 : diff;
	}

    /**
     * Local day number since the epoch. Subtracting timezoneOffset minutes adds the zone offset,
     * so at UTC+2 an instant at 23:00 UTC counts as the next local day.
     */
    public static int computeDateCode(Date date) {
        return date == null ? 0 : (int)(
                (date.getTime() - (timezoneOffset * MS_IN_MINUTE))
                / MS_IN_DAY);
    }
	
	/**
	 * Compares only the hour, minute and second of the two instants, as seen in the default zone
	 * through android.text.format.Time; the date is ignored.
	 */
	public static int compareTimesSlow(Date a, Date b) {
		Time timeA = new Time();
        timeA.set(a.getTime());
        Time timeB = new Time();
        timeB.set(b.getTime());
        int diff = compareInts(timeA.hour, timeB.hour);
		if(diff != 0) return diff;
        diff = compareInts(timeA.minute, timeB.minute);
		if(diff != 0) return diff;
        diff = compareInts(timeA.second, timeB.second);
		if(diff != 0) return diff;
		return 0;
	}
	
	private static int compareInts(int a, int b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}
	
	/**
	 * Reads the Date's local fields, so a GMT-shifted Date yields GMT wall-clock time.
	 */
	public static String formatIsoTime(Date date) {
		return zeroPad(date.getHours()) + ":" + zeroPad(date.getMinutes()) + ":" + zeroPad(date.getSeconds());
	}
	
	public static String formatIsoDateAndTime(Date date) {
		return formatIsoDateAndTime(date, Float.NaN);
	}
	
	/**
	 * The fields always come from Time in the default zone. The timezone argument only picks the
	 * suffix: Z for NaN, otherwise the float as concatenated, so 2 becomes "2.0".
	 */
	public static String formatIsoDateAndTime(Date date, float timezone) {
		Time time = new Time();
		time.set(date.getTime());
		String output = formatIsoDate(time) + "T" + zeroPad(time.hour) + ":" + zeroPad(time.minute) + ":" + zeroPad(time.second);
		if(Float.isNaN(timezone)) output += "Z";
		else output += timezone;
		return output;
	}
	
	public static String formatIsoDate(Date date) {
		if(date == null) return null;
		Time time = new Time();
		time.set(date.getTime());
		return formatIsoDate(time);
	}
	
	/**
	 * Time.month is zero-based, so one is added; the year is not padded.
	 */
	public static String formatIsoDate(Time date) {
		if(date == null) return null;
		return date.year + "-" + zeroPad(date.month + 1) + "-" + zeroPad(date.monthDay);
	}
	
	public static String formatIsoTimeInterval(float interval) {
		if(Float.isNaN(interval)) return null;
		// The sign is written once in front, and the hours and minutes are taken from the
		// magnitude. For example, -1.5 gives "-1:30".
		int h = (int)Math.floor(Math.abs(interval));
		return (interval < 0 ? "-" : "") + h + ":" + zeroPad(Math.round(MathUtil.frac(Math.abs(interval)) * 60));
	}
	
	/**
	 * Hours are left out when zero, so 0.25 gives "15" followed by the short minute label; unit
	 * labels come from RsLocale.
	 */
	public static String formatTimeInterval(float interval) {
		if(Float.isNaN(interval)) return null;
		int h = (int)Math.floor(Math.abs(interval));
		String output = interval < 0 ? "-" : "";
		if(h != 0) output += h + " " + RsLocale.get("id_short_hour") + " ";
		output += Math.round(MathUtil.frac(Math.abs(interval)) * 60) + " " + RsLocale.get("id_short_minute");
		return output;
	}

	/** sets hour of day */
	public static void setRealHour(Date date, float hour) {
		TimeUtil.floorToDate(date);
		date.setTime(date.getTime() + (long)(MS_IN_HOUR * hour));
	}
	
	/**
	 * Hours since local midnight as a fraction. For example, at UTC+2, 22:30 UTC is 00:30 local
	 * and gives 0.5.
	 */
	public static float getRealHour(Date date) {
		if(date == null) return Float.NaN;
		return (float)((date.getTime() - (timezoneOffset * MS_IN_MINUTE)) % MS_IN_DAY) / (float) MS_IN_HOUR;
	}
	
	/**
	 * Seconds from gmtTime until now, positive for past times. The millisecond difference is
	 * divided as a long, so fractions of a second are dropped.
	 */
	public static float getAgeGmtSec(Date gmtTime) {
		Date now = TimeUtil.createGmt();
		return (now.getTime() - gmtTime.getTime()) / 1000l;
	}
	
	public static String formatAge(float age) {
		return formatAge(age, false);
	}
	
	/**
	 * age is in seconds. One day or more gives a whole-day phrase. Below that, the output is hours
	 * (when nonzero), zero-padded minutes and optionally seconds, wrapped in the "{0} ago"
	 * pattern. For example, 3725 gives minutes 62, hours 1 and days 0, so the text is 1, the hour
	 * label, 02 and the minute label. Negative ages get a leading plus.
	 */
	public static String formatAge(float age, boolean seconds) {
		if(Float.isNaN(age)) return null;
		boolean isNegative = age < 0;
		if(isNegative) age = -age;
		int minutes = (int)Math.floor(age / 60);
		int hours = (int)Math.floor(minutes / 60);
		int days = (int)Math.floor(hours / 24);
		String output;
		if(days > 0) {
			if(days == 1) return "1 " + RsLocale.get("day ago");
			output = days + " " + RsLocale.get("days ago");
		} else {
			String sign = isNegative ? "+" : "";
			if(age == 0) sign = "";
			output = sign;
			if(hours != 0) sign += hours + " " + RsLocale.get("id_short_hour") + " ";
			output = sign;
			if(Double.isNaN(hours)) output += minutes % 60; else output += zeroPad(minutes % 60);
			output += " " + RsLocale.get("id_short_minute"); 
			if(seconds) {
				output += " " + zeroPad((int)(age % 60)) + RsLocale.get("id_short_second"); 
			}
			output = RsLocale.format("{0} ago", output);
		}
		return output;
	}
	
	/**
	 * For "ja" the order is day, month, then the weekday in brackets; any other value gives
	 * weekday, day, month.
	 */
	public static String formatDateTextParts(String weekday, String day, String month, String fmt) {
		return fmt == "ja" ? day + month + "日(" + weekday + ")" : weekday + " " + day + " " + month;
	}

    /**
     * The two-letter weekday name is indexed by Date.getDay, where 0 is Sunday.
     */
    public static String formatDateShort(Date date, String fmt) {
		String day = "" + date.getDate();
		return fmt == "ja" ? day + "(" + TimeLocale.getTwoLetterDayNames().get(date.getDay()) + ")" : TimeLocale.getTwoLetterDayNames().get(date.getDay()) + " " + day;
	}

    /**
     * Pads only single-character results, so 7 gives "07" while -5 and 123 are unchanged.
     */
    public static String zeroPad(int value) {
        String n = Integer.toString(value);
		if(n.length() == 1) return "0" + n;
		return n;
	}
	
	public static Date parseIsoDateAndTime(String line) {
		DateTimezone dateTimezone = parseIsoDateTimeAndZone(line);
		return dateTimezone == null ? null : dateTimezone.getDate();
	}
	
	/**
	 * Parses yyyy-MM-dd in the default zone; a parse failure is logged and yields null.
	 */
	public static Date parseIsoDate(String input) {
		Date date = null;
		//yyyy-MM-dd
		if(input != "" && input != null) {
			try {
				date = ISO_DATE_FORMAT.parse(input);
			} catch(ParseException e) {
				D.severe("date parse exception, input: " + input + ", e...\n" + e);
			}
		}
		return date;
	}
	
	/**
	 * Returns null for null, empty or non-matching input. The date is built from local fields, and
	 * the parsed offset is stored beside it in DateTimezone without being applied.
	 */
	public static DateTimezone parseIsoDateTimeAndZone(String input) {
		DateTimezone obj = null;

		if (input == null || "".equals(input)) { 
			return null; 
		}
		
		Matcher m = ISO_DATE_REGEXP.matcher(input);

		if (!m.matches()) {
			return null;
		}

		// YYYY
		int year = Integer.parseInt(m.group(1));
		// MM
		int month = Integer.parseInt(m.group(2)) - 1;
		// DD
		int day = Integer.parseInt(m.group(3));
		// hh
		String hrStr = m.group(5);
		int hour = hrStr == null || hrStr.length() == 0 ? 0 : Integer.parseInt(hrStr);
		// mm
		String minStr = m.group(6);
		int minute = minStr == null || minStr.length() == 0 ? 0 : Integer.parseInt(minStr);
		// ss
		String secStr = m.group(8);
		int second = secStr == null || secStr.length() == 0 ? 0 : Integer.parseInt(secStr);

		// timezone (hh)
		float timezone = 0;

		// Group 11 is null for Z or for no zone, which leaves timezone at 0.
		String tzHrsStr = m.group(11); 
		if (tzHrsStr != null) {
			timezone += tzHrsStr.length() == 0 ? 0 : Integer.parseInt(tzHrsStr);
		}

		// timezone (mm)
		String tzMinStr = m.group(13); 
		if (tzMinStr != null) {
			// The minutes take the sign of the hours, so "+05:30" gives 5.5 and "-03:30" gives -3
			// - 0.5 = -3.5.
			int length = timezone > 0 ? 1 : -1;
			length *= tzMinStr.length() == 0 ? 0 : Integer.parseInt(tzMinStr);
			// The minutes are added as a fraction of an hour, so half-hour zones are kept.
			timezone += length / 60f;
		}

		// The deprecated constructor counts years from 1900, takes zero-based months (hence the
		// minus one above) and reads the fields as local time.
		Date date = new Date(year - 1900, month, day, hour, minute, second);
        obj = new DateTimezone(date, timezone);
		return obj;
	}

	/**
	 * Parses a time interval into its number equivalent.
	 * The expected format is:
	 * [-]hh:mm[:ss]
	 * 
	 * The following expressions are valid:
	 * -12:34:56
	 * -12:34
	 * 1:23
	 * 
	 * @return The time interval as a number or NaN.
	 */
	public static float parseTimeInterval(String str) {
		if (str == null)
			return Float.NaN;

		Matcher m = TIME_INTERVAL_REGEXP.matcher(str);
		if (!m.matches())
			return Float.NaN;
		
		// For example, "-1:30" gives sign -1, h 1 and min 30, and returns -1.5.
		int sign = (m.group(1) != null && m.group(1).length() != 0) ? -1 : 1; 
		int h = Integer.parseInt(m.group(2));
		int min = Integer.parseInt(m.group(3));
		
		// Seconds are ignored.

		return sign * (h + min / 60.0f);
	}

    /**
     * Maps "12" and "24" to a 12-hour or 24-hour pattern with seconds; any other value is logged
     * and returns null.
     */
    public static TimeFormat convertSimpleTimeFormat(String format) {
        TimeFormat obj = null;
        if ("12".equals(format)) {
            obj = TimeFormat.parse("h:mm:ss");
        } else if ("24".equals(format)) {
            obj = TimeFormat.parse("H:mm:ss");
        } else {
            D.severe("Unexpected time format, simpleFormat: \"" + format + "\"");
        }
        return obj;
    		
    }

	public static Date clone(Date date) {
		return date == null ? null : (Date)date.clone();
	}

    /**
     * Difference in local day numbers, so 23:00 yesterday and 01:00 today differ by 1 although
     * they are two hours apart.
     */
    public static long getDayDelta(Date date, Date baseDate) {
		return getDayCount(date) - getDayCount(baseDate);
	}

    /**
     * Returns -1 for null; otherwise counts local days since the epoch, as computeDateCode does.
     */
    public static long getDayCount(Date date) {
        return date == null ? -1 : (long)Math.floor((date.getTime() - (timezoneOffset * MS_IN_MINUTE)) / MS_IN_DAY);
    }

    public static long getHourCount(Date date) {
        return date == null ? 0 : (long)Math.floor((date.getTime() - (timezoneOffset * MS_IN_MINUTE)) / MS_IN_HOUR);
    }

    public static long getMinuteCount(Date date) {
        return (long)Math.floor((date.getTime() - (timezoneOffset * MS_IN_MINUTE)) / MS_IN_MINUTE);
    }

    /**
     * Date.getDay gives 0 for Sunday and 6 for Saturday.
     */
    public static Boolean isWeekend(Date date) {
		int dayOfWeek = date.getDay();
		return dayOfWeek == 6 || dayOfWeek == 0; 
	}
	
	public static void floorToDate(Date date) {
        date.setTime(getDateMs(date));
	}

    /**
     * Local midnight of the date's day in epoch ms: shift to local, round down to a whole day,
     * then shift back. At UTC+2, 10:00 UTC (12:00 local) gives 22:00 UTC of the previous day.
     */
    public static long getDateMs(Date date) {
        long timezoneOffsetMs = timezoneOffset * MS_IN_MINUTE;
		return (long)(timezoneOffsetMs + Math.floor(((date.getTime() - timezoneOffsetMs) / MS_IN_DAY)) * MS_IN_DAY);
	}

    /**
     * Runs runnable once after delay on a new Timer; the listener removes itself before running,
     * so it fires only once.
     */
    public static void invokeIn(long delay, Runnable runnable) {
        final Timer timer = new Timer(delay, 1);
        final EventListener timerComplete = new EventListener() {

            @Override
            public void onEvent(Event e) {
                timer.onTick.remove(this);
                runnable.run();
            }
        };
        timer.onTick.add(timerComplete);
        timer.start();
    }

    /**
     * Days before the start of month m, with January as 1. The base is 30 per preceding month,
     * raised by one for each preceding 31-day month and lowered for February. For example, m = 3
     * in 2013 gives 1 - 2 + 60 = 59, and in 2012 it gives 60.
     */
    public static long getMonthOffsetInDays(int m, int year) {
		long offset = 0;
        if(m > 1) {
            offset++;
            if(m > 2) {
                // February: one day less in a leap year, two days less otherwise
                offset += year % 4 == 0 ? -1 : -2;
                if(m > 3) {
                    offset++;
                    if(m > 5) {
                        offset++;
                        if(m > 7) {
                            offset++;
                            if(m > 8) {
                                offset++;
                                if(m > 10) {
                                    offset++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return offset + 30 * (m - 1);
    }

    /**
     * Formats a sample time at hour 20 with the system time format. If the text contains pm, the
     * 12-hour default is chosen; otherwise H:mm:ss is used.
     */
    public static TimeFormat autoDetectSystemTimeFormat(Context context) {
        // detecting system time format
        TimeFormat timeFormat;
        String systemTimeFormatName;
        // 12-hour format
        if (android.text.format.DateFormat.getTimeFormat(context).format(new Date(1977, 11, 5, 20, 0, 0)).toLowerCase(Locale.getDefault()).indexOf("pm") != -1) {
            systemTimeFormatName = TimeFormat.DEFAULT_TIME_FORMAT; // 12:30PM
        // 24-hour format
        } else {
            systemTimeFormatName = "H:mm:ss"; // 20:00
        }
        timeFormat = TimeFormat.parse(systemTimeFormatName);

        return timeFormat;
    }

    /**
     * Dispatches onLocalGmtCorrectionChange only when the value actually changes.
     */
    public static void setLocalGmtCorrectionMinutes(int minutes) {
        if(ourLocalGmtCorrectionMinutes != minutes) {
            ourLocalGmtCorrectionMinutes = minutes;
            onLocalGmtCorrectionChange.dispatch(null);
        }
    }

    public static int getLocalGmtCorrectionMinutes() {
        return ourLocalGmtCorrectionMinutes;
    }

}
