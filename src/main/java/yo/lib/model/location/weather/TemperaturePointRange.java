package yo.lib.model.location.weather;

import java.util.Date;

import rs.lib.time.TimeUtil;

/**
 * The lowest and the highest temperature of a time span, each with the time it is reached.
 */
public class TemperaturePointRange {
	public Point min = new Point();
	public Point max = new Point();

	/**
	 * A temperature and the time it is reached.
	 */
	public static class Point {
		/**
		 * NaN marks a point that was never set; add() and have() test for it.
		 */
		public float number = Float.NaN;
		public Date time;
	}

	/**
	 * Widens the range with a temperature at a time; NaN values are skipped. On a tie the first
	 * added time is kept.
	 */
	public void add(float number, Date time) {
		if (Float.isNaN(number)) return;
		if (Float.isNaN(min.number) || number < min.number) {
			min.number = number;
			min.time = TimeUtil.clone(time);
		}
		if (Float.isNaN(max.number) || number > max.number) {
			max.number = number;
			max.time = TimeUtil.clone(time);
		}
	}

	/**
	 * True once a temperature was added.
	 */
	public boolean have() {
		// The first added number sets min and max together, so testing min is enough.
		return !Float.isNaN(min.number);
	}

	/**
	 * Moves both times from GMT to the local time of the given zone.
	 */
	public void toLocalTime(float timeZone) {
		TimeUtil.toLocalTime(min.time, timeZone);
		TimeUtil.toLocalTime(max.time, timeZone);
	}
}
