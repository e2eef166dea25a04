/*
 * Draws the detailed current-weather widget into RemoteViews and hands them to the
 * AppWidgetManager. doStart draws once and then subscribes to the moment model's onChange, so each
 * later change of that model redraws the whole widget. doDispose removes the same listener
 * instance. Every redraw builds a fresh RemoteViews from the layout and sets each text again, so
 * nothing carries over between updates. A tap on the root comes back through onReceive, which
 * opens the app.
 */
package yo.widget.inspector;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelUtil;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

/**
 * The weather of the widget's location now, in detail: sky, temperature, wind, feels-like,
 * pressure, humidity, dew point, update time, sunrise and sunset. A tap opens the app.
 */
public class InspectorWidgetController extends WidgetController {
	/**
	 * Kept in a field so doDispose can remove the very instance doStart added; a second anonymous
	 * listener would not match it.
	 */
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateRemoteViews();
		}
	};

	public InspectorWidgetController(Context context, WidgetInfo info) {
		super(context, info);
	}

	@Override
	protected void doStart() {
		// Draws before subscribing so the widget shows data at once, even if the model never
		// changes afterwards.
		updateRemoteViews();
		myModel.getMomentModel().onChange.add(onMomentModelChange);
	}

	@Override
	protected void doDispose() {
		myModel.getMomentModel().onChange.remove(onMomentModelChange);
	}

	/**
	 * updateAppWidget is given a complete view set, so each call must set every field, the click
	 * intent included.
	 */
	final void updateRemoteViews() {
		RemoteViews views = new RemoteViews(myContext.getPackageName(), R.layout.inspector_widget_layout);
		MomentModel momentModel = myModel.getMomentModel();
		Weather w = momentModel.weather;
		LocationInfo info = myModel.getLocation().getInfo();
		// getInfo() can return null; the label then reads "?".
		views.setTextViewText(R.id.location_name, info == null ? "?" : info.getName());
		updateWeatherIcon(views, getId(), R.drawable.weather_icons_00);
		views.setTextViewText(R.id.temperature, WeatherUtil.formatTemperature(w, true));
		String direction = WeatherUtil.formatWindDirection(w);
		// A space and the direction are appended only when the direction is not empty: speed "3"
		// with "NW" gives "3 NW", and with "" gives just "3".
		views.setTextViewText(R.id.wind, WeatherUtil.formatWindSpeed(w) + ("".equals(direction) ? "" : " " + direction));
		views.setTextViewText(R.id.description, WeatherUtil.formatDescription(w));
		views.setTextViewText(R.id.feels_like, WeatherUtil.formatFeelsLike(w));
		updatePressure(views, R.id.pressure);
		views.setTextViewText(R.id.humidity, WeatherUtil.formatHumidity(w));
		views.setTextViewText(R.id.update_time, WeatherUtil.formatUpdateTime(w));
		views.setTextViewText(R.id.dew_point, WeatherUtil.formatDewPoint(w));
		// The labels come from RsLocale, while the times come from the moment model rather than
		// from the weather object.
		views.setTextViewText(R.id.sunrise, RsLocale.get("Sunrise") + ": " + MomentModelUtil.formatSunrise(momentModel));
		views.setTextViewText(R.id.sunset, RsLocale.get("Sunset") + ": " + MomentModelUtil.formatSunset(momentModel));
		views.setOnClickPendingIntent(R.id.root, createWallpaperPendingIntent());
		AppWidgetManager.getInstance(myContext).updateAppWidget(getId(), views);
	}

	/**
	 * The tap sent by createWallpaperPendingIntent().
	 */
	@Override
	public void onReceive(Intent intent) {
		// Taps without a locationId extra, and taps that arrive while myModel is null, are
		// ignored.
		if (intent.getStringExtra("locationId") == null || myModel == null) return;
		launchApp();
	}
}
