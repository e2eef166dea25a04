package yo.widget.forecast;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.RsSystemContext;
import rs.lib.astro.SunMoonStateComputer;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;

import yo.app.lib.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.weather.SkyImageIdPicker;
import yo.widget.WidgetModel;

/**
 * The forecast widget's hourly strip: nine cells two hours apart, each with the sky icon,
 * temperature and hour of the forecast, over the selected day from 6:00, or from the next whole
 * hour when the day is today. Also fills the live tile with the weather observed now.
 */
public class TimeBarController {
	/**
	 * The four arrays are indexed together by cell and must keep the same length. CELLS.length
	 * sets the count.
	 */
	private static final int[] CELLS = new int[] {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8};
	private static final int[] ICONS = new int[] {R.id.i0, R.id.i1, R.id.i2, R.id.i3, R.id.i4, R.id.i5, R.id.i6, R.id.i7, R.id.i8};
	private static final int[] TEMPERATURES = new int[] {R.id.t0, R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6, R.id.t7, R.id.t8};
	private static final int[] TIMES = new int[] {R.id.time0, R.id.time1, R.id.time2, R.id.time3, R.id.time4, R.id.time5, R.id.time6, R.id.time7, R.id.time8};
	private static final int STEP_HOURS = 2;
	private static final int DAY_START_HOUR = 6;

	private WidgetModel myModel;
	private SunMoonStateComputer mySunMoonStateComputer = new SunMoonStateComputer();

	public TimeBarController(Context context, WidgetModel model) {
		myModel = model;
	}

	public void update(RemoteViews views) {
		Moment moment = myModel.getMomentModel().moment;
		float timeZone = moment.getTimeZone();

		Weather now = myModel.getLocation().weather.current.weather;
		views.setTextViewText(R.id.live_temperature, WeatherUtil.formatTemperature(now, false));
		// The live tile shows the weather now, so night is judged for the current instant.
		setIcon(views, R.id.live_weather_icon, now, isNight(TimeUtil.createGmt()));

		Date time;
		if (moment.isToday()) {
			time = TimeUtil.createLocalTime(timeZone);
			// At 14:35 local, the floor gives 14, so the cells run 15:00, 17:00, …, 07:00 the next
			// day (15 + 8 × 2 = 31).
			TimeUtil.setRealHour(time, (float)Math.floor(TimeUtil.getRealHour(time)) + 1);
		}
		else {
			time = moment.createLocalDate();
			// On other days the cells run 06:00 to 22:00 (6 + 8 × 2).
			TimeUtil.setRealHour(time, DAY_START_HOUR);
		}
		ForecastWeather forecast = myModel.getLocation().weather.forecast;
		for (int i = 0; i < CELLS.length; i++) {
			// time stays local for the hour label and the next step. The forecast is looked up by
			// the GMT date.
			Date gmt = TimeUtil.toGmt(TimeUtil.clone(time), timeZone);
			Weather w = forecast.findWeatherForGmt(gmt);
			// a cell past the end of the forecast is hidden
			views.setViewVisibility(CELLS[i], w != null && w.have ? View.VISIBLE : View.INVISIBLE);
			if (w != null && w.have) {
				views.setTextViewText(TIMES[i], RsSystemContext.geti().getTimeFormat().formatHour(time));
				float temperature = forecast.findTemperatureForGmt(gmt);
				// A step without a temperature shows "?" in place of a number.
				views.setTextViewText(TEMPERATURES[i], Float.isNaN(temperature) ? "?" : UnitManager.geti().formatAspect("temperature", temperature, false) + "\u00b0");
				setIcon(views, ICONS[i], w, isNight(gmt));
			}
			// The step is in milliseconds, so cells past midnight roll into the next day.
			time.setTime(time.getTime() + STEP_HOURS * TimeUtil.MS_IN_HOUR);
		}
	}

	/**
	 * Icons are consecutive drawables from weather_icons_00, in sky icon index order.
	 */
	private void setIcon(RemoteViews views, int viewId, Weather w, boolean night) {
		SkyImageIdPicker p = myModel.getSkyImageIdPicker();
		String iconName = p.pickForDayTime(w, night);
		// No icon is shown for expired weather or when the picker finds no name.
		boolean visible = iconName != null && !w.isExpired();
		views.setViewVisibility(viewId, visible ? View.VISIBLE : View.INVISIBLE);
		if (visible) {
			// An icon at sky index 5 uses the resource id five past weather_icons_00.
			views.setImageViewResource(viewId, R.drawable.weather_icons_00 + p.getSkyIconIndex(iconName));
		}
	}

	/**
	 * The sun is below the horizon at the location at that time.
	 */
	private boolean isNight(Date gmt) {
		LocationInfo info = myModel.getLocation().getInfo();
		// Without location info, every time counts as day.
		if (info == null) return false;
		// One computer is reused for every cell, so it is reset to each time before computing.
		mySunMoonStateComputer.setGmt(gmt);
		return mySunMoonStateComputer.computeSunPosition(info.getEarthPosition()).elevation < 0;
	}
}
