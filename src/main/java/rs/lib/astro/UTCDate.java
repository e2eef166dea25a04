/*
 * Holds a date and time in float fields and derives the Modified Julian Date and Greenwich
 * sidereal time from them. setGmt fills the fields from a Date and clears the cached MJD. getMJD
 * then computes that MJD once and caches it.
 */
package rs.lib.astro;

import java.util.Date;

import rs.lib.time.TimeUtil;
import rs.lib.util.MathUtil;

public class UTCDate {
	private float myMjd;

	public int dateCode; // code to compare wether UTCDate corresponds to a
							// certain Date
	public int minuteCode; // code to compare wether UTCDate corresponds to a
							// certain Date
	public float year = 0;
	public float month = 0;
	public float day = 0;
	public float hour = 0;
	public float minute = 0;
	public float second = 0;

	@SuppressWarnings("deprecation")
	public UTCDate(Date date) {
		if (date != null) {
			setGmt(date);
		}
	}

	public void setGmt(Date date) {
		// Shifts the epoch milliseconds by TimeUtil.timezoneOffset minutes. minuteCode and
		// dateCode count minutes and days of this shifted time, so an unchanged minute skips all
		// the work below.
		long gm = date.getTime() - TimeUtil.timezoneOffset * 60000L;
		int newMinuteCode = (int) (gm / 60000L);
		if (minuteCode != newMinuteCode) {
			minuteCode = newMinuteCode;

			int newDateCode = (int) (gm / (24L * 3600000L));
			if (dateCode != newDateCode) {
				dateCode = newDateCode;
				// Year, month and day come from the deprecated Date getters, not from gm.
				year = date.getYear() + 1900;
				month = date.getMonth() + 1;
				day = date.getDate();
			}
			gm = gm % (24 * 3600 * 1000);
			hour = gm / (3600 * 1000);
			gm = (long) (gm - hour * 3600 * 1000);
			minute = (int) (gm / 60000L);
			gm = (long) (gm - minute * 60000);
			second = 0;
			myMjd = Float.NaN;
		}
	}

	/**
	 * myMjd starts at 0, not NaN, so an instance built from a null Date returns 0 here.
	 */
	public float getMJD() {
		float mjd;
		if (!Float.isNaN(myMjd)) {
			mjd = myMjd;
		} else {
			float y = year; // year
			float m = month; // month
			float d = day; // day
			float h = hour; // hour
			float n = minute; // minute

			// Months 1 and 2 count as months 13 and 14 of the previous year. For m=13 the month
			// term is the integer part of 428.4014, which is 428.
			if (m <= 2) {
				m += 12;
				y -= 1;
			}

			double days = MathUtil.integer(y / 400f) - MathUtil.integer(y / 100f) + MathUtil.integer(y / 4f) + (365f * y - 679004)
					+ MathUtil.integer(306001f * (m + 1f) / 10000f) + d;
			// A float near 6e4 resolves to about 0.004 day, some 5.6 minutes.
			mjd = (float) (days + (h + n / 60f) / 24f);

			myMjd = mjd;
		}

		return mjd;
	}

	public static float GMST(double mjd) {
		double mjdo = Math.floor(mjd);
		double dmjdo = mjdo - 51544.5;
		double t = (mjd - 51544.5) / 36525.0;

		// Theta is in seconds: 51544.5 is the J2000 epoch and 36525 is the days in a Julian
		// century. The day fraction is then scaled by the sidereal rate.
		double theta = dmjdo / 36525 * (8640184.812866) + 24110.54841 + 0.093104 * t * t - 0.0000062 * t * t * t;
		theta += (mjd - mjdo) * 86400.0f * 1.0027379093;

		theta = Modulo(theta, 86400);
		theta *= 2 * Math.PI / 86400;

		return (float) theta;
	}

	// Floating-point modulo
	private static double Modulo(double a, double b) {
		double temp = a / b;
		return (temp - MathUtil.integer(temp)) * b;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(year).append("-").append(month).append("-").append(day);
		str.append(" ").append(hour).append(" ");

		if (minute < 10) {
			str.append("0");
		}

		str.append(minute);
		return str.toString();
	}
}
