package yo.lib.model.location.weather;

import java.util.Date;

import rs.lib.time.TimeUtil;

import yo.lib.model.weather.model.Weather;

/**
 * One interval of a forecast: its GMT start and end, the weather expected in it and the next
 * interval.
 */
public class ForecastPoint {
	private Date myStart;
	/**
	 * May be null; toStringShallow() prints "?" for it.
	 */
	private Date myEnd;
	private String myStartText;
	private ForecastPoint myNext;
	private Weather myWeather = new Weather();

	public ForecastPoint() {
		// The source is set once here, and every point's weather reports "forecast".
		myWeather.setSource("forecast");
	}

	public Date getStart() {
		return myStart;
	}

	public void setStart(Date value) {
		myStart = value;
	}

	public Date getEnd() {
		return myEnd;
	}

	public void setEnd(Date value) {
		myEnd = value;
	}

	/**
	 * The start as the server wrote it, kept for error reports.
	 */
	public String getStartText() {
		return myStartText;
	}

	public void setStartText(String value) {
		myStartText = value;
	}

	/**
	 * Null for the last point.
	 */
	public ForecastPoint getNext() {
		return myNext;
	}

	public void setNext(ForecastPoint value) {
		// Set by whoever builds the list. Nothing here checks order or cycles.
		myNext = value;
	}

	/**
	 * Its source is "forecast".
	 */
	public Weather getWeather() {
		return myWeather;
	}

	/**
	 * The interval and the weather, without the next point.
	 */
	public String toStringShallow() {
		return TimeUtil.formatIsoDateAndTime(myStart) + " - " + (myEnd == null ? "?" : TimeUtil.formatIsoDateAndTime(myEnd)) + "\n" + myWeather;
	}
}
