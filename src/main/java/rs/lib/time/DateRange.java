package rs.lib.time;

import java.util.Date;

/**
 * A time range from start (inclusive) to end (exclusive).
 */
public class DateRange {

	public Date start;
	public Date end;

	public DateRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public boolean isInside(Date date) {
		long ms = date.getTime();
		// A date equal to end is outside, so back-to-back ranges never share a moment.
		return ms >= start.getTime() && ms < end.getTime();
	}

}
