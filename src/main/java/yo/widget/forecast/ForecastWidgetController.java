/*
 * Renders a home-screen forecast widget with one live tile and nine day tiles, and turns taps on
 * those tiles into changes of the shared moment model. updateRemoteViews builds a fresh
 * RemoteViews each time, fills each tile from the location's forecast, marks the tile whose day
 * matches the model's moment, and hands the views to AppWidgetManager. Each tile carries a
 * broadcast PendingIntent with the location id and an ISO date. onReceive reads those extras back
 * and moves the moment to that day, to a given time, or back to live. If nothing changes, it
 * launches the app instead. Redraws come from moment-model and widget-selection events, which
 * doStart subscribes to and doDispose unsubscribes from.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

import yo.app.lib.R;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDeltaPack;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;
import yo.lib.ui.weather.SkyImageIdPicker;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

public class ForecastWidgetController extends WidgetController {
	/**
	 * Twenty gap views for ten tiles: tile i owns gaps 2i and 2i+1, so tile 3 uses GAPS[6] and
	 * GAPS[7]. Both gaps get the tile's background and click intent.
	 */
	private static final int[] GAPS = new int[] {R.id.gap0, R.id.gap1, R.id.gap2, R.id.gap3, R.id.gap4,
			R.id.gap5, R.id.gap6, R.id.gap7, R.id.gap8, R.id.gap9, R.id.gap10, R.id.gap11, R.id.gap12, R.id.gap13, R.id.gap14, 
			R.id.gap15, R.id.gap16, R.id.gap17, R.id.gap18, R.id.gap19};
	/**
	 * The day arrays are parallel and indexed by tile position, with index 0 being the live tile.
	 * Their lengths must stay equal, and GAPS must stay twice as long.
	 */
	private static final int[] DAY_TILES = new int[] { R.id.live, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7, R.id.day8, R.id.day9};
	private static final int[] DAY_NAMES = new int[] { R.id.today_name, R.id.day1_name, R.id.day2_name, R.id.day3_name, R.id.day4_name, R.id.day5_name, R.id.day6_name, R.id.day7_name, R.id.day8_name, R.id.day9_name};
	private static final int[] DAY_TEMPERATURES = new int[] { R.id.live_temperature, R.id.day1_temperature, R.id.day2_temperature, R.id.day3_temperature, R.id.day4_temperature, R.id.day5_temperature, R.id.day6_temperature, R.id.day7_temperature, R.id.day8_temperature, R.id.day9_temperature};
	/**
	 * This is RGB only, without alpha; the alpha byte is ORed in where it is used as a text
	 * colour.
	 */
	private static int HOLIDAY_RED = 0x00F7665E;
	private static final int[] DAY_WEATHER_ICONS = new int[] { R.id.live_weather_icon, R.id.day1_weather_icon, R.id.day2_weather_icon, R.id.day3_weather_icon, R.id.day4_weather_icon, R.id.day5_weather_icon, R.id.day6_weather_icon, R.id.day7_weather_icon, R.id.day8_weather_icon, R.id.day9_weather_icon};
	private TimeBarController myTimeBarController;
	/**
	 * Redraws only for deltas that report received weather or a day-part change, so other moment
	 * updates do not rebuild the whole widget.
	 */
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			MomentModelDeltaPack deltaPack = (MomentModelDeltaPack)event;
			if (!deltaPack.delta.weatherReceived
				&& !deltaPack.delta.dayPart)
			{
				return;
			}
			updateRemoteViews();
		}
	};
	private EventListener onWidgetSelectionChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateRemoteViews();
		}
	};
		
	public ForecastWidgetController(Context context, WidgetInfo info) {
		super(context, info);
		myTimeBarController = new TimeBarController(context, myModel);
	}
	
	@Override
	protected void doStart() {
		// Draws once before subscribing, so the widget shows content without waiting for the first
		// event.
		updateRemoteViews();
		myModel.getMomentModel().onChange.add(onMomentModelChange);
		Host.geti().getWidgetSelectionController().onSelectionChange.add(onWidgetSelectionChange);
	}
	
	@Override
	protected void doDispose() {
		// Removes the same listener instances that doStart added, so a disposed controller stops
		// redrawing.
		myModel.getMomentModel().onChange.remove(onMomentModelChange);
		Host.geti().getWidgetSelectionController().onSelectionChange.remove(onWidgetSelectionChange);
	}
	
	@Override
	public void onUpdate() {
		
	}
	
	final void updateRemoteViews() {
		// Uses the resolved location id to look up display info. If no LocationInfo exists, it
		// logs and leaves the widget as it was.
		String locationId = myModel.getLocation().getResolvedId();
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) {
			D.severe("WidgetController.updateRemoteViews(), info is null, locationId=" + locationId + ", skipped");
			return;
		}
		Context ctx = myContext;
		String packageName = ctx.getPackageName();
        RemoteViews views = new RemoteViews(packageName, R.layout.forecast_widget_layout);
        
        Date today = myModel.getMomentModel().moment.requestTodayDate();
        
        Moment moment = myModel.getMomentModel().moment;
        Date momentDate = moment.requestLocalTime();
        
        // One Date is reused for every day tile. That works because createDayPendingIntent turns
        // it into a string straight away, before the next iteration moves it.
        Date d = new Date();
        for(int i = 0, n = DAY_TILES.length; i < n; i++) {
        	int tileId = DAY_TILES[i];
        	
        	boolean selected = false;
        	// The live tile counts as selected when the moment is on today. A day tile counts as
        	// selected when its date falls on the same day as the moment's local time.
        	if (tileId == R.id.live) {
        		updateLiveTile(views, info);
        		selected = moment.isToday();
        	}
        	else {
        		// 15:00 of the i-th day after today
        		long routineDayOffset = 15 * 3600000L + i * 86400000L;
        		// For i = 2 this adds 54,000,000 + 172,800,000 = 226,800,000 ms to today's date
        		// value.
        		d.setTime(TimeUtil.getDateMs(today) + routineDayOffset);
				updateDayTile(views, info, i, d);
				selected = TimeUtil.getDayDelta(d, momentDate) == 0;
        	}
			
        	PendingIntent pendingIntent;
        	if (tileId == R.id.live) {
        		// The live tile passes a null date, so its intent carries no parseable date, and
        		// onReceive then falls through to the time or go-live branch.
        		pendingIntent = createDayPendingIntent(views, info, null);
        	} else {
        		pendingIntent = createDayPendingIntent(views, info, d);
        	}
        	
			int backgroundResource;
			if (selected) {
        		backgroundResource = R.drawable.widget_selected_day_background;
			}
			else {
        		backgroundResource = R.drawable.widget_background;
			}
			// The tile and its two gaps share one background and one intent, so a tap anywhere in
			// that column acts the same.
			views.setInt(tileId, "setBackgroundResource", backgroundResource);
			views.setOnClickPendingIntent(tileId, pendingIntent);
			
			int gapId = GAPS[2 * i];
			views.setInt(gapId, "setBackgroundResource", backgroundResource);
			views.setOnClickPendingIntent(gapId, pendingIntent);
			gapId = GAPS[2 * i + 1];
			views.setInt(gapId, "setBackgroundResource", backgroundResource);
			views.setOnClickPendingIntent(gapId, pendingIntent);
        }
        
        myTimeBarController.update(views);

        AppWidgetManager manager = AppWidgetManager.getInstance(myContext);
        // This replaces the widget's whole view state with the freshly built RemoteViews.
        manager.updateAppWidget(getId(), views);
	}
	
	/**
	 * Fills only the "Today" label and location name; the live tile's temperature and icon views
	 * are not set here.
	 */
	private void updateLiveTile(RemoteViews views, LocationInfo info) {
		String today = RsLocale.get("Today");
		views.setTextViewText(R.id.today_name, today);
		
		String locationName = info.getName();
		views.setTextViewText(R.id.location_name, locationName);
	}
	
	private void updateDayTile(RemoteViews views, LocationInfo info, int offset, Date date) {
		ForecastWeather forecastWeather = myModel.getLocation().weather.forecast;
		float baseTimeZone = myModel.getLocation().getInfo().getTimeZone();
		// Floors a copy to the start of the day, so the caller's reused Date is not changed.
		Date targetDateTime = TimeUtil.clone(date);
		TimeUtil.floorToDate(targetDateTime);
		float oneMs = 3600f * 1000f;
		int dayStartHour = 7;
		int routineDayStartHour = dayStartHour + 8;
		// The value named oneMs is one hour in milliseconds. The shift is 15 hours minus the
		// location's zone offset. With a zone of 3.0 this adds 12 hours, turning 15:00 local into
		// 12:00 GMT, which is the form findForecastPointForGmt expects.
		targetDateTime.setTime(targetDateTime.getTime() + (long)((routineDayStartHour - baseTimeZone) * oneMs));
		ForecastPoint forecastPoint = forecastWeather.findForecastPointForGmt(targetDateTime);
		Weather w = null;
		YoNumber temperature = null;
		if (forecastPoint != null) {
			w = forecastPoint.getWeather();
			temperature = new YoNumber();
			temperature.setValue(w.temperature.getValue());
			if (forecastPoint.getNext() != null) {
				// This is the fraction of the point's interval that has passed at the target time.
				// For a 12:00–18:00 point and a 15:00 target it is 0.5, and the temperature is
				// blended halfway toward the next point's value.
				float deltaFraction = (float)(targetDateTime.getTime() - forecastPoint.getStart().getTime()) / (forecastPoint.getEnd().getTime() - forecastPoint.getStart().getTime());
				temperature.interpolate(forecastPoint.getNext().getWeather().temperature, deltaFraction);
			}
		}
		// Tiles 1–4 always stay visible. Tiles 5–9 are shown only when a forecast point exists and
		// its weather has data, so the widget shrinks when the forecast runs short.
		views.setViewVisibility(DAY_TILES[offset], offset < 5 || w != null && w.have ? View.VISIBLE : View.GONE);
		if (w != null) {
			int dayNameId = DAY_NAMES[offset];
			String dayName = TimeUtil.formatDateShort(date, RsLocale.getLocaleLang(RsLocale.getLocale()));
			// Weekend names become opaque 0xFFF7665E and weekdays opaque white 0xFFFFFFFF.
			views.setTextColor(dayNameId, 0xff000000 | (TimeUtil.isWeekend(date) ? HOLIDAY_RED : 0xffffff));
			views.setTextViewText(dayNameId, dayName);
			
			int temperatureId = DAY_TEMPERATURES[offset];
			// The temperature shows "?" when the weather is expired or the interpolated value
			// carries an error.
			String temperatureText = formatTemperature(temperature, w.isExpired());
			views.setTextViewText(temperatureId, temperatureText);
			int color = 0xccFFFFFF;
			views.setTextColor(temperatureId, color);
			
			int weatherIconId = DAY_WEATHER_ICONS[offset];
			// The icon is hidden with INVISIBLE rather than GONE, so the tile keeps its layout
			// when data is missing or expired.
			int visibility = w.have && !w.isExpired() ? View.VISIBLE : View.INVISIBLE;
			views.setViewVisibility(weatherIconId, visibility);
			if (visibility == View.VISIBLE) {
				int iconId = pickWeatherIconId(w, false);
				views.setImageViewResource(weatherIconId, iconId);
			}
		}
	}
	
	private String formatTemperature(YoNumber temperature, boolean expired) {
		float value = temperature.getValue();
		String temperatureText = temperature != null && !expired && temperature.error == null ? UnitManager.geti().formatAspect("temperature", value, false) + "\u00b0" : "?";
		return temperatureText;
	}
	
	private int pickWeatherIconId(Weather w, boolean isDay) {
		SkyImageIdPicker p = myModel.getSkyImageIdPicker();
		String iconName = p.pickForDayTime(w, isDay);
		// The icon resource is found by adding the picker's index to the first weather icon
		// drawable. This depends on those drawables having consecutive resource ids in the same
		// order.
		int iconId = iconName == null ? -1 : p.getSkyIconIndex(iconName) + R.drawable.weather_icons_00;
		return iconId;
	}

	/**
	 * Builds the broadcast that onReceive handles, with the widget id, the unresolved location id
	 * and the date as an ISO string.
	 */
	private PendingIntent createDayPendingIntent(RemoteViews views, LocationInfo info, Date date)
	{
		Intent intent = new Intent(myContext, ForecastWidgetProvider.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myModel.getInfo().id);
	    intent.putExtra("locationId", myModel.getLocation().getLocationId());
	    intent.putExtra("date", TimeUtil.formatIsoDate(date));
	    // Each intent gets a new request code. PendingIntents that differ only in extras would
	    // otherwise match, and FLAG_UPDATE_CURRENT would then overwrite every tile's date with the
	    // last one.
	    ++ForecastWidgetController.requestCounter;
	    int requestCode = ForecastWidgetController.requestCounter;
	    PendingIntent pending = PendingIntent.getBroadcast(myContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    return pending;
	}

	@Override
	public void onReceive(Intent intent) {
		Bundle extras = intent.getExtras();
		String locationId = extras.getString("locationId");
		if (locationId == null) return;
		
		String dateValue = extras.getString("date");
		Date date = TimeUtil.parseIsoDate(dateValue);
		String timeValue = extras.getString("time");
		Date time = TimeUtil.parseIsoDateAndTime(timeValue);
		
		if (myModel == null) return;
		
		MomentModel momentModel = myModel.getMomentModel();
		Moment moment = momentModel.moment;
		boolean changed = false;
		if (date != null) {
			// A date wins over a time. The moment is moved only if it is on another day or not in
			// the "day" part, so tapping the already-selected day leaves it unchanged.
			if (TimeUtil.getDayDelta(moment.getLocalTime(), date) != 0L || !"day".equals(moment.getDayPart())) {
				moment.setLocalDay(date);
				changed = true;
			}
		}
		else if (time != null) {
			if (moment.getLocalTimeMs() != time.getTime()) {
				moment.setLocalTime(time);
				changed = true;
			}
		}
		else if (!moment.isLive()) {
			moment.goLive();
			changed = true;
		}

		String selectionLocationId = Host.geti().getWidgetSelectionController().getLocationId();
		String resolvedSelectionLocationId = Host.geti().getModel().getLocationManager().resolveId(selectionLocationId);
		// If the tap changed nothing and the selection already points at this location, given raw
		// or resolved, the tap opens the app instead of updating the widget.
		if (!changed && (RsUtil.equal(selectionLocationId, locationId) || RsUtil.equal(resolvedSelectionLocationId, locationId))) {
			launchApp(dateValue, timeValue);
			return;
		}

		// The moment is applied first, then the moment model is invalidated and applied, and only
		// then is the selection set to this location and moment.
		moment.apply();
		momentModel.invalidateAll();
		momentModel.apply();
		Host.geti().getWidgetSelectionController().setSelection(locationId, moment);
	}
}
