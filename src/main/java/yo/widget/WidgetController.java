/*
 * Base for each widget kind. It owns a WidgetModel built from the widget's WidgetInfo and supplies
 * shared helpers that subclasses use to open the app, choose a weather icon, write pressure text
 * and build a refresh PendingIntent for RemoteViews. start switches on weather auto-update before
 * the subclass's doStart, and dispose runs doDispose before the model is torn down. The onReceive,
 * onUpdate and onAppWidgetOptionsChanged hooks do nothing here; WidgetProvider calls them on a
 * registered controller.
 */
package yo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;

import yo.app.App;
import yo.app.lib.R;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.model.Pressure;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.inspector.phone.PressurePart;
import yo.widget.small.NanoWidgetProvider;

public abstract class WidgetController {
	/**
	 * Shared across all controllers so that each PendingIntent gets a new request code. Intents
	 * that differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite
	 * one widget's extras with another's.
	 */
	public static int requestCounter = 0;
	
	public Context myContext;
	public WidgetModel myModel;
	abstract protected void doStart();
	abstract protected void doDispose();

	public WidgetController(Context context_, WidgetInfo widgetInfo_) {
		myContext = context_;
		myModel = new WidgetModel(widgetInfo_);
	}
	
	/**
	 * After this the model is null, so getModel, getId and the helpers must not be called on a
	 * disposed controller.
	 */
	public void dispose() {
		doDispose();
		myModel.dispose();
		myModel = null;
	}

	public void start() {
		LocationWeather lw = myModel.getLocation().weather;
		// Auto-update is enabled for both current and forecast weather unless the debug flag turns
		// it off; doStart runs either way.
		if (!D.NO_WEATHER_AUTO_UPDATE) {
			lw.current.setAutoUpdate(true);
			lw.forecast.setAutoUpdate(true);
		}
		doStart();
	}
	
	public void onReceive(Intent intent) {
		
	}
	
	public void onUpdate() {
		
	}
	
	public void onAppWidgetOptionsChanged() {
		
	}
	
	protected void launchApp() {
		launchApp(null, null);
	}

	protected void launchApp(String dateStr, String timeStr) {
		String locationId = myModel.getLocation().getLocationId();
		Intent launchIntent = new Intent(myContext, App.class);
		launchIntent.setAction("open");
		// NEW_TASK is required because the context is not necessarily an Activity; SINGLE_TOP
		// reuses an app instance already on top.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		launchIntent.setFlags(flags);
		launchIntent.putExtra("locationId", locationId);
		launchIntent.putExtra("date", dateStr);
		launchIntent.putExtra("time", timeStr);
		
		myContext.startActivity(launchIntent);
		
	}
	
	protected int pickWeatherIconId(int baseIconResId, Weather w, boolean night) {
		String iconId = myModel.getSkyImageIdPicker().pickForDayTime(w, night);
		// Returns -1 when the picker has no image id. Otherwise the icon resource is found by
		// offset, so index 3 gives baseIconResId + 3.
		if (iconId == null) return -1;
		return baseIconResId + myModel.getSkyImageIdPicker().getSkyIconIndex(iconId);
	}
	
	protected void updateWeatherIcon(RemoteViews view, int widgetId, int baseIconId) {
		Weather w = myModel.getMomentModel().weather;
		int visibility = View.VISIBLE;
		// INVISIBLE rather than GONE keeps the icon's space in the layout when weather is missing
		// or expired.
		if (!w.have || w.isExpired()) {
			visibility = View.INVISIBLE;
		}
		int viewId = R.id.weather_icon;
		view.setViewVisibility(viewId, visibility);
		if (visibility == View.VISIBLE) {
			view.setImageViewResource(viewId, pickWeatherIconId(baseIconId, w, myModel.getMomentModel().isNight()));
		}
	}
	
	protected void updatePressure(RemoteViews view, int viewId) {
		Weather w = myModel.getMomentModel().weather;
		Pressure pressure = w.pressure;
		String pressureStr = RsLocale.get("Pressure") + ": ";
		// Shows "?" after the label on a pressure error or when no weather is loaded.
		if (pressure.error != null || !w.have) {
			pressureStr += "?";
		}
		else {
			UnitManager um = UnitManager.geti();
			pressureStr += um.formatAspect("pressure", pressure.getValue(), true);
			if (!Float.isNaN(pressure.trend)) {
				float t = Math.abs(pressure.trend);
				if (t > PressurePart.RISING_RAPIDLY) {
				}
			}
		}
		view.setTextViewText(viewId, pressureStr);
	}

	protected PendingIntent createWallpaperPendingIntent() {
		Intent intent = new Intent(myContext, NanoWidgetProvider.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    
	    int widgetId = myModel.getInfo().id;
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    String locationId = myModel.getLocation().getLocationId();
	    intent.putExtra("locationId", locationId);
	    intent.putExtra("date", (String)null);
	    requestCounter++;
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(myContext, requestCounter, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    return pendingIntent;
	}


	public WidgetModel getModel() {
		return myModel;
	}

	public Context getContext() {
		return myContext;
	}

	public int getId() {
		return myModel.getInfo().id;
	}

}
