/*
 * Draws the small widget and handles its tap. doStart draws and then listens to the moment model,
 * doDispose removes that listener, and a size change from the launcher also redraws.
 * updateRemoteViews asks getLayoutId for the layout on each redraw, so a subclass can swap layouts
 * there. A tap either opens the app, when this widget's location is already the selected one, or
 * makes it the selection together with the widget's moment.
 */
package yo.widget.small;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;

import yo.app.lib.R;
import yo.host.Host;
import yo.host.WidgetSelectionController;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherUtil;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

/**
 * Small widget: the location name, temperature and sky icon of the widget's location, now. A tap
 * selects the location for the wallpaper; a tap on the location already selected opens the app.
 */
public class MiniWidgetController extends WidgetController {
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateRemoteViews();
		}
	};

	public MiniWidgetController(Context context, WidgetInfo info) {
		super(context, info);
	}

	@Override
	protected void doStart() {
		updateRemoteViews();
		myModel.getMomentModel().onChange.add(onMomentModelChange);
	}

	@Override
	protected void doDispose() {
		myModel.getMomentModel().onChange.remove(onMomentModelChange);
	}

	@Override
	public void onAppWidgetOptionsChanged() {
		// Redraws on resize so that an override of getLayoutId that depends on the widget's size
		// can switch layout.
		updateRemoteViews();
	}

	/**
	 * Called on every redraw and never cached, so an override may return a different layout each
	 * time.
	 */
	protected int getLayoutId() {
		return R.layout.mini_widget_layout;
	}

	final void updateRemoteViews() {
		RemoteViews views = new RemoteViews(myContext.getPackageName(), getLayoutId());
		LocationInfo info = myModel.getLocation().getInfo();
		views.setTextViewText(R.id.location_name, info == null ? "?" : info.getName());
		views.setTextViewText(R.id.temperature, WeatherUtil.formatTemperature(myModel.getMomentModel().weather, false));
		updateWeatherIcon(views, getId(), R.drawable.weather_icons_00);
		// 0 clears the background
		views.setInt(R.id.live_tile, "setBackgroundResource", myModel.getInfo().showBackground ? R.drawable.widget_background : 0);
		// The tap target here is the tile, not a root view as in the inspector widget.
		views.setOnClickPendingIntent(R.id.live_tile, createWallpaperPendingIntent());
		AppWidgetManager.getInstance(myContext).updateAppWidget(getId(), views);
	}

	/**
	 * The tap sent by createWallpaperPendingIntent(): the wallpaper goes live at this location.
	 */
	@Override
	public void onReceive(Intent intent) {
		String locationId = intent.getStringExtra("locationId");
		if (locationId == null || myModel == null) return;
		WidgetSelectionController selection = Host.geti().getWidgetSelectionController();
		// The stored selection id may resolve to another id, so the tapped location is compared
		// with both the stored form and the resolved form.
		String resolvedSelectionId = Host.geti().getModel().getLocationManager().resolveId(selection.getLocationId());
		// A tap on the location already selected opens the app instead of selecting it again; for
		// example, a selection "a" that resolves to "b" and a tap for "b" launches.
		if (RsUtil.equal(selection.getLocationId(), locationId) || RsUtil.equal(resolvedSelectionId, locationId)) {
			launchApp();
			return;
		}
		// Otherwise the tapped location becomes the selection, paired with this widget's current
		// moment.
		selection.setSelection(locationId, myModel.getMomentModel().moment);
	}
}
