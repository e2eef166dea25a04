/*
 * Keeps an ongoing status-bar notification that shows the current temperature, sky description and
 * wind for the home location while the temperature option is on. start() builds a
 * NotificationModel and calls update(). update() compares the option with the cached flag. When
 * the option turns on, it listens to the moment model and turns weather auto-update on; when it
 * turns off, it cancels the notification and stops both. Changes to options and to the moment
 * model both re-run update(), which calls render() to rebuild the notification and post it again
 * under one fixed id. dispose() detaches the listeners and releases the model; update() reads the
 * model without a check, so it must not run after dispose().
 */
package yo.host.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitConverter;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.util.StringUtil;
import rs.lib.util.Timer;

import yo.app.App;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.Wind;
import yo.lib.ui.weather.SkyImageIdPicker;

public class NotificationController {
	/**
	 * notify and cancel both use this fixed id, so each new post replaces the previous
	 * notification and cancel removes exactly that one.
	 */
	private static final int TEMPERATURE_NOTIFICATION_ID = 30;
	/**
	 * Non-null only between start() and dispose().
	 */
	private NotificationModel myModel;
	private Timer myTestTimer;

	private EventListener onTestTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
		}
	};

	/**
	 * Any options change re-runs update(), so toggling the status-bar setting turns the
	 * notification on or off.
	 */
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};

	/**
	 * Registered only while the temperature option is on, so changes to weather or time redraw the
	 * notification only then.
	 */
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};

	/**
	 * Starts false, so the first update() with the option on counts as a switch and runs the
	 * enable setup.
	 */
	private boolean myIsTemperatureEnabled = false;

	/**
	 * A second call is reported through D.severeStackTrace and then goes on to create a fresh
	 * model.
	 */
	public void start() {
		if (myModel != null) D.severeStackTrace("NotificationController.start() called for the second time");
		myModel = new NotificationModel();
		// update() runs before the options listener is added, so the current option state is
		// applied at once.
		update();

		Options.geti().onChange.add(onOptionsChange);
		// 60000 ms, so one tick per minute.
		myTestTimer = new Timer(60000L);
		myTestTimer.onTick.add(onTestTick);
		myTestTimer.start();
	}

	public void dispose() {
		// Returns at once if start() never ran or dispose() already ran, because myModel is null
		// in both cases.
		if (myModel == null) return;
		Options.geti().onChange.remove(onOptionsChange);
		myModel.getMomentModel().onChange.remove(onMomentModelChange);
		myModel.dispose();
		myModel = null;
	}

	/**
	 * Setup runs only when the option flips; rendering runs whenever the option is on. When the
	 * option goes off to on, it subscribes, points the location at Location.ID_HOME, enables
	 * auto-update and then falls through to render(). When it goes on to off, it cancels,
	 * unsubscribes, disables auto-update and returns without rendering.
	 */
	final void update () {
		Location location = myModel.getLocation();
		location.name = "Notification";
		LocationWeather weather = location.weather;
		CurrentWeather currentWeather = weather.current;
		ForecastWeather forecastWeather = weather.forecast;
		MomentModel momentModel = myModel.getMomentModel();

		boolean isEnabled = OptionsNotification.isTemperatureEnabled();
		if (myIsTemperatureEnabled != isEnabled) {
			myIsTemperatureEnabled = OptionsNotification.isTemperatureEnabled();
			if (!myIsTemperatureEnabled) {
				removeTemperatureNotification();
				momentModel.onChange.remove(onMomentModelChange);
				currentWeather.setAutoUpdate(false);
				forecastWeather.setAutoUpdate(false);
				return;
			}

			momentModel.onChange.add(onMomentModelChange);
			location.setLocationId(Location.ID_HOME);
			// With D.NO_WEATHER_AUTO_UPDATE set, the location still switches to home, but weather
			// is not refreshed automatically.
			if(!D.NO_WEATHER_AUTO_UPDATE) {
				currentWeather.setAutoUpdate(true);
				forecastWeather.setAutoUpdate(true);
			}
		}

		if (myIsTemperatureEnabled) {
			render();
		}
	}

	/**
	 * Rebuilds the whole notification from the moment model's weather. The temperature picks the
	 * small icon, the sky description and location name form the title, and the wind forms the
	 * text.
	 */
	private void render() {
		Context context = RsSystemContext.geti().getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Location location = myModel.getLocation();
		MomentModel momentModel = myModel.getMomentModel();
		// Shows "?" when no location id is set, so getInfo() is not called in that case.
		String locationName = location.getLocationId() == null ? "?" : location.getInfo().getName();

		Weather weather = momentModel.weather;
		float temperature = weather.temperature.getValue();
		
		// Converts between the current unit system's temperature unit and the "cwf" system's unit;
		// the icon is chosen from the converted number.
		UnitSystem appUnitSystem = UnitManager.geti().getUnitSystem("cwf");
		String sourceUnit = UnitManager.geti().getUnitSystem().getUnit("temperature");
		String targetUnit = appUnitSystem.getUnit("temperature");
		temperature = UnitConverter.geti().convert(targetUnit, sourceUnit, temperature);

		String iconName;
		// Expired weather is treated like a missing reading, so it gets the transparent icon.
		if (weather.isExpired()) temperature = Float.NaN;

		// Clamps the value to -60..130 and rounds it, because there is one icon resource per
		// integer. Examples: -72.4 becomes -60, giving "t_60"; 21.6 becomes 22, giving "t22"; -0.4
		// rounds to 0, giving "t0".
		if (!Float.isNaN(temperature)) {
			int bottomLimit = -60;
			int topLimit = 130;
			if(temperature < 0) {
				if(temperature < bottomLimit) temperature = bottomLimit;
				else temperature = Math.round(temperature);
			} else {
				if(temperature > topLimit) temperature = topLimit;
				else temperature = Math.round(temperature);
			}
			int t = (int) temperature;
			if(t >= 0) {
				iconName = "t" + Integer.toString(t);
			} else {
				iconName = "t_" + Integer.toString(Math.abs(t));
			}
		} else {
			iconName = "ic_yowindow_transparent";
		}

		// For expired weather the default title stays alone. Otherwise a known description
		// replaces it with "<description>. " and the location name is appended either way.
		String title = "YoWindow";
		String text = "";

		if (!weather.isExpired()) {
			String descriptionName = weather.sky.description.getValue();
			if (descriptionName != null) {
				title = SkyDescriptionLocale.get(descriptionName) + ". ";
			}

			title += locationName;

			String windDescription = formatWind(weather);
			if (windDescription != null) {
				text = RsLocale.get("Wind") + ": " + windDescription;
			}
		}

		builder.setContentTitle(title);
		builder.setContentText(text);

		Intent resultIntent = new Intent(context, App.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across renders.
		// FLAG_ACTIVITY_SINGLE_TOP reuses an App instance that is already on top.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		// The drawable is resolved by name at runtime; getIdentifier returns 0 when no resource
		// has that name.
		int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		builder.setSmallIcon(iconId);

		// The large icon is set only on API 21 and newer. A picked sky id maps to an index, which
		// is zero-padded into a resource name; with no id, ic_yowindow is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			SkyImageIdPicker p = Host.geti().getModel().getSkyImageIdPicker();
			String id = p.pickForDayTime(weather, momentModel.isNight());
			String largeIconName;
			if (id != null) {
				int skyIconIndex = p.getSkyIconIndex(id);
				largeIconName = "notification_weather_icons_" + StringUtil.zeroPad(skyIconIndex);
			}
			else {
				largeIconName = "ic_yowindow";
			}
			int resId = context.getResources().getIdentifier(largeIconName, "drawable", context.getPackageName());
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
			builder.setLargeIcon(bm);
		}

		builder.setAutoCancel(false);
		builder.setOnlyAlertOnce(false);
		// Ongoing and not auto-cancelled, so the notification cannot be swiped away or cleared by
		// tapping; only removeTemperatureNotification removes it.
		builder.setOngoing(true);

		// Build the notification from the builder's current state.
		Notification notification = builder.build();

		nm.notify(TEMPERATURE_NOTIFICATION_ID, notification);
	}

	/**
	 * Returns null when the wind speed is NaN, so render() leaves the text empty. Otherwise it
	 * formats the absolute speed, then appends the localized "Variable" or the direction in
	 * parentheses; an unknown direction adds nothing.
	 */
	private String formatWind(Weather weather) {
		Wind wind = weather.wind;
		String windDescription = null;
		float speed = wind.speed.getValue();
		if (!Float.isNaN(speed)) {
			windDescription = UnitManager.geti().formatAspect("wind_speed", Math.abs(speed), true);

			if (wind.direction.variable) {
				windDescription += " " + RsLocale.get("Variable");
			} else {
				float direction = wind.direction.getValue();
				if (!Float.isNaN(direction)) {
					windDescription += " (" + WeatherUtil.formatWindDirection(direction, true, false) + ")";
				}
			}
		}
		return windDescription;
	}

	private void removeTemperatureNotification() {
		NotificationManager nm = (NotificationManager) RsSystemContext.geti().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(TEMPERATURE_NOTIFICATION_ID);
	}

	/**
	 * Null before start() and after dispose().
	 */
	public NotificationModel getModel() {
		return myModel;
	}
}
