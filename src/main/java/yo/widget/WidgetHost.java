/*
 * Keeps the live controller for each widget id in idToWidgetController and creates those
 * controllers on two paths. One runs when configuration finishes and also records a new
 * WidgetInfo; the other runs when the update service asks for a widget that already has a saved
 * WidgetInfo. Both paths refuse to replace a registered controller, pick the controller class from
 * the provider id, and start it right after registering it.
 */
package yo.widget;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import rs.lib.D;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.widget.forecast.ForecastWidgetController;
import yo.widget.inspector.InspectorWidgetController;
import yo.widget.small.MiniWidgetController;
import yo.widget.small.NanoWidgetController;

public class WidgetHost {
	public SparseArray idToWidgetController = new SparseArray();

	public void onWidgetConfigFinish(Context context, int providerId, int widgetId, Intent intent) {
		String locationId = intent.getStringExtra("selectedId");
		WidgetController controller = (WidgetController) idToWidgetController.get(widgetId);
		if (controller != null) {
			D.severe("WidgetHost.onWidgetConfigFinish(), widgetController is not null, widgetId=" + widgetId
					+ ", skipped");
			return;
		}
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
		// An existing entry keeps its stored location id, and only a newly made WidgetInfo takes
		// the selected one; showBackground is overwritten either way.
		WidgetInfo widgetInfo = widgetInfos.get(widgetId);
		if (widgetInfo == null) {
			widgetInfo = new WidgetInfo(widgetId, providerId, locationId);
			widgetInfos.add(widgetInfo);
		}

		// An absent extra, as for forecast widgets, means false.
		widgetInfo.showBackground = intent.getBooleanExtra("showBackground", false);
		Options.geti().invalidate();

		WidgetController widgetController = createWidgetControllerForProviderId(context, providerId, widgetInfo);
		idToWidgetController.put(widgetId, widgetController);
		widgetController.start();
	}

	public void onWidgetCreated(Context context, int providerId, int widgetId) {
		if (providerId == -1) {
			D.severe("WidgetHost.onWidgetCreated(), providerId is -1, skipped");
			return;
		}
		startWidgetController(context, widgetId, providerId);
	}

	private void startWidgetController(Context context, int widgetId, int providerId) {
		WidgetController widgetController = (WidgetController) idToWidgetController.get(widgetId);
		if (widgetController != null) {
			D.severe("WidgetHost.onWidgetCreated(), widgetController already exists, widgetId=" + widgetId
					+ ", skipped");
			return;
		}
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
		WidgetInfo widgetInfo = widgetInfos.get(widgetId);
		// Without saved info no controller is made, so a widget that never finished configuration
		// stays inactive here.
		if (widgetInfo == null) {
			return;
		}
		widgetController = createWidgetControllerForProviderId(context, providerId, widgetInfo);
		idToWidgetController.put(widgetId, widgetController);
		widgetController.start();
	}

	private WidgetController createWidgetControllerForProviderId(Context context, int providerId, WidgetInfo widgetInfo) {
		WidgetController widgetController = null;
		// Ids 1 to 4 match WidgetProvider.MINI, NANO, FORECAST and INSPECTOR; any other id throws.
		if (providerId == 1)
			widgetController = new MiniWidgetController(context, widgetInfo);
		else if (providerId == 2)
			widgetController = new NanoWidgetController(context, widgetInfo);
		else if (providerId == 3)
			widgetController = new ForecastWidgetController(context, widgetInfo);
		else if (providerId == 4)
			widgetController = new InspectorWidgetController(context, widgetInfo);
		else
			throw new RuntimeException("Unexpected widget provider id: " + providerId);

		return widgetController;
	}
}
