package rs.lib.time;

import java.util.Date;

/**
 * A parsed date together with the time zone (in hours) that came with it.
 */
public class DateTimezone {

	private Date myDate;
	/**
	 * Hours from GMT, a float so that half-hour zones such as 5.5 fit.
	 */
	private float myTimezone;

	public DateTimezone(Date date, float timezone) {
		myDate = date;
		myTimezone = timezone;
	}

	public Date getDate() {
		return myDate;
	}

}
