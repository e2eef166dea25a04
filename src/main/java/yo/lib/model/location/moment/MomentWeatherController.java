package yo.lib.model.location.moment;

import java.util.Date;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.model.Weather;

/**
 * Picks the weather of MomentModel for its moment: the current weather within
 * Weather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS of now, else the forecast. Days from the limited
 * days count on (counted from today) get no weather and are marked limited.
 */
public class MomentWeatherController {
	private MomentModel myHost;
	/** -1 means no limit */
	private int myLimitedDaysCount = -1;

	public MomentWeatherController(MomentModel host) {
		myHost = host;
	}

	public void setLimitedDaysCount(int value) {
		if (myLimitedDaysCount == value) return;
		myLimitedDaysCount = value;
		// Picks the weather again and dispatches the change.
		myHost.findWeather();
	}

	void update() {
		Weather w = myHost.weather;
		LocationWeather lw = myHost.location.weather;
		Moment moment = myHost.moment;
		// Every field is reset, so nothing from the previous pick survives a branch that sets only
		// some of them.
		w.clear();
		w.setError(null);
		w.setExpired(false);
		w.providerId = null;
		w.link = null;
		// With a count of 3, the days 0, 1 and 2 from today get weather, and day 3 on is limited.
		boolean limited = myLimitedDaysCount != -1 && TimeUtil.getDayDelta(moment.requestLocalTime(), moment.requestTodayDate()) >= myLimitedDaysCount;
		w.setLimited(limited);
		if (!limited) {
			Date gmt = moment.requestGmt();
			Weather current = lw.current.weather;
			// A live moment always counts as near now.
			boolean nearNow = moment.isLive() || Math.abs(gmt.getTime() - TimeUtil.createGmt().getTime()) <= Weather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS * TimeUtil.MS_IN_HOUR;
			ForecastPoint point = lw.forecast.findForecastPointForGmt(gmt);
			// Near now, current weather is used when it has values, or when there is no forecast
			// point, even if it is empty.
			if (nearNow && (current.have || point == null)) {
				w.setContent(current);
				w.setSource("current");
				w.setExpired(current.isExpired());
				w.providerId = current.providerId;
				w.link = current.link;
			}
			else if (point != null) {
				readForecast(w, lw.forecast, point, gmt);
			}
			else {
				// Neither weather applies, so the forecast's error is shown.
				w.setError(lw.forecast.error);
			}
		}
		// Reached on every path, including limited days.
		w.apply();
	}

	/**
	 * The point's weather with the temperature interpolated toward the next point. In the last
	 * Weather.DEFAULT_CLOUD_TRANSITION_TIME_HOURS of the point the clouds move toward the next
	 * point's; the transition phase is the part of that time still left (see WeatherSky).
	 */
	private void readForecast(Weather w, ForecastWeather forecast, ForecastPoint point, Date gmt) {
		w.setContent(point.getWeather());
		w.temperature.setValue(forecast.findTemperatureForGmt(gmt));
		w.setSource("forecast");
		w.updateTime.setValue(forecast.getUpdateTime());
		w.setExpired(forecast.isExpired());
		w.providerId = forecast.getDataProviderId();
		w.link = forecast.getWeatherLink();
		ForecastPoint next = point.getNext();
		if (next == null) return;
		// The phase runs from 1, when the transition starts, down to 0 at the next point's start.
		float hoursLeft = (next.getStart().getTime() - gmt.getTime()) / (float) TimeUtil.MS_IN_HOUR;
		if (hoursLeft < Weather.DEFAULT_CLOUD_TRANSITION_TIME_HOURS) {
			w.sky.cloudsNext.setString(next.getWeather().sky.clouds);
			w.sky.setCloudsTransitionPhase(hoursLeft / Weather.DEFAULT_CLOUD_TRANSITION_TIME_HOURS);
		}
	}
}
