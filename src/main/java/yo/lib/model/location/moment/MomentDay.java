package yo.lib.model.location.moment;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.astro.RiseSetTime;
import rs.lib.astro.SunMoonStateComputer;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;

/**
 * The local day of the moment, in the location's time zone: its season, weekend, sunrise and
 * sunset, moon phase and forecast temperature range. Sun, moon and temperatures are computed when
 * first asked for after a change; the temperature range only in apply().
 */
public class MomentDay {
	private MomentModel myHost;
	private LocationInfo myInfo;
	/** Start of the local day */
	private Date myLocalDate = new Date(0);
	private String mySeasonId;
	private String myDebugSeasonId;
	private RiseSetTime mySunRiseSetTime;
	private float myMoonPhase = Float.NaN;
	private SunMoonStateComputer myComputer = new SunMoonStateComputer();
	private TemperaturePointRange myTemperatureRange;
	private boolean myIsTemperatureRangeValid = false;

	public MomentDay(MomentModel host) {
		myHost = host;
	}

	/**
	 * Follows the moment and the location. Returns true when the day, the location or the season
	 * changed.
	 */
	boolean update() {
		LocationInfo info = myHost.location.getInfo();
		long dateMs = TimeUtil.getDateMs(myHost.moment.requestLocalTime());
		// Info is compared by reference, so a new info object counts as a change even when its
		// content is equal.
		boolean changed = info != myInfo || dateMs != myLocalDate.getTime();
		myInfo = info;
		myLocalDate.setTime(dateMs);
		// The cached sun, moon and temperature range are dropped on every update, even without a
		// change. They are recomputed when next asked for.
		mySunRiseSetTime = null;
		myMoonPhase = Float.NaN;
		myIsTemperatureRangeValid = false;
		String seasonId = findSeasonId();
		// A new season counts as a change within the same day, for example after
		// setDebugSeasonId().
		if (!RsUtil.equal(mySeasonId, seasonId)) changed = true;
		mySeasonId = seasonId;
		return changed;
	}

	/**
	 * The debug season, else the season chosen for the location, else the one of its season map;
	 * null while the location has no info.
	 */
	private String findSeasonId() {
		if (myDebugSeasonId != null) return myDebugSeasonId;
		if (myInfo == null) return null;
		String id = myInfo.getSeasonId();
		if (id != null) return id.intern();
		return myInfo.getSeasonMap().getSeasonId(myLocalDate);
	}

	public String getSeasonId() {
		return mySeasonId;
	}

	/**
	 * Null returns to the real season; takes effect when the model updates.
	 */
	public void setDebugSeasonId(String id) {
		myDebugSeasonId = id;
	}

	public boolean isWeekend() {
		return TimeUtil.isWeekend(myLocalDate);
	}

	/**
	 * Sunrise and sunset of the day at the location, in local time.
	 */
	public RiseSetTime getSunRiseSetTime() {
		if (mySunRiseSetTime == null) {
			float timeZone = myHost.moment.getTimeZone();
			// the day's noon: its start, as RiseSetTime's float MJD, may fall in the day before
			Date gmt = TimeUtil.toGmt(new Date(myLocalDate.getTime() + 12 * TimeUtil.MS_IN_HOUR), timeZone);
			// Needs location info. myInfo is null until the location has some.
			mySunRiseSetTime = new RiseSetTime(myInfo.getEarthPosition(), gmt, timeZone, RiseSetTime.BODY_SUN);
		}
		return mySunRiseSetTime;
	}

	/**
	 * Moon phase at the day's local noon, from 0 (new) to 1 (full).
	 */
	public float getMoonPhase() {
		if (Float.isNaN(myMoonPhase)) {
			// Clone first, because setRealHour() and toGmt() change the date they are given, and
			// myLocalDate must stay the day's start.
			Date noon = TimeUtil.clone(myLocalDate);
			TimeUtil.setRealHour(noon, 12);
			myComputer.setGmt(TimeUtil.toGmt(noon, myHost.moment.getTimeZone()));
			myMoonPhase = myComputer.update(myInfo.getEarthPosition()).moonPhase;
		}
		return myMoonPhase;
	}

	/**
	 * Computes the temperature range of the day if the day or the weather changed.
	 */
	public void apply() {
		if (myIsTemperatureRangeValid) return;
		// Stays valid until the next update().
		myIsTemperatureRangeValid = true;
		float timeZone = myHost.moment.getTimeZone();
		Date start = TimeUtil.toGmt(TimeUtil.clone(myLocalDate), timeZone);
		Date end = TimeUtil.clone(myLocalDate);
		// The end is 23:00 local time, not midnight, so points starting after 23:00 are left out.
		TimeUtil.setRealHour(end, 23);
		TimeUtil.toGmt(end, timeZone);
		myTemperatureRange = findForecastTemperatureRangeGmtForGmtRange(start, end);
		// The range is found in GMT and then shifted to local time for the getter.
		if (myTemperatureRange != null) myTemperatureRange.toLocalTime(timeZone);
	}

	/**
	 * Forecast temperature range of the day from 00:00 to 23:00, in local time; null without a
	 * forecast. Valid after apply().
	 */
	public TemperaturePointRange getTemperatureRange() {
		return myTemperatureRange;
	}

	/**
	 * Lowest and highest forecast temperature between two GMT times: the temperatures at both ends
	 * and at every forecast point starting in between. Null without a forecast for the span.
	 */
	public TemperaturePointRange findForecastTemperatureRangeGmtForGmtRange(Date start, Date end) {
		ForecastWeather forecast = myHost.location.weather.forecast;
		TemperaturePointRange range = new TemperaturePointRange();
		// The edge temperatures cover the parts of the intervals that start before start or end
		// after end.
		range.add(forecast.findTemperatureForGmt(start), start);
		ArrayList points = forecast.forecastPoints;
		for (int i = 0; i < points.size(); i++) {
			ForecastPoint point = (ForecastPoint) points.get(i);
			long time = point.getStart().getTime();
			// Strict bounds, because points at exactly start or end are already covered by the
			// edge lookups.
			if (time > start.getTime() && time < end.getTime()) {
				range.add(point.getWeather().temperature.getValue(), point.getStart());
			}
		}
		range.add(forecast.findTemperatureForGmt(end), end);
		return range.have() ? range : null;
	}
}
