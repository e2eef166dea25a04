/*
 * Receives the system's widget broadcasts and routes them by widget id to the controller
 * registered in the WidgetHost. When onUpdate finds no controller, it starts UpdateService with
 * the provider and widget ids, and the service asks the host to create the controller from saved
 * settings. Deletion disposes the controller and drops the saved WidgetInfo. Subclasses pass their
 * provider id to the protected constructor.
 */
package yo.widget;

import android.annotation.TargetApi;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import rs.lib.D;

import yo.host.Host;

@SuppressWarnings("unused")
public class WidgetProvider extends AppWidgetProvider {
	/**
	 * These values are the provider ids that WidgetHost maps to controller classes.
	 */
	public static final int MINI = 1;
	public static final int NANO = 2;
	public static final int FORECAST = 3;
	public static final int INSPECTOR = 4;
	
	protected int myProviderId;
	
	protected WidgetProvider(int providerId) {
		myProviderId = providerId;
	}
	
	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
		// For each deleted id the controller is disposed first and its saved info removed after.
		for (int id : appWidgetIds) {
			WidgetController controller = (WidgetController)Host.geti().getWidgetHost().idToWidgetController.get(id);
			if (controller == null) {
				D.severe("WidgetProvider.onDeleted(), widgetController not found for id=" + id + ", skipped");
				break;
			}
			controller.dispose();
			widgetInfos.remove(id);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call dispatches standard widget actions to onUpdate, onDeleted and the
		// rest; the intent is then also forwarded to the widget's controller.
		super.onReceive(context, intent);
		
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt gives 0 when the extra is missing, so such a broadcast is looked up under
            // widget id 0.
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetController controller = (WidgetController)Host.geti().getWidgetHost().idToWidgetController.get(appWidgetId);
            if (controller != null) {
            	controller.onReceive(intent);
            }
        }
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i=0; i<appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
            // A registered controller refreshes itself; otherwise the service is asked to build
            // one.
            WidgetController controller = (WidgetController)Host.geti().getWidgetHost().idToWidgetController.get(appWidgetId);
            if (controller != null) {
            	controller.onUpdate();
            }
            else {
            	if (D.TRACE_WIDGET)
            		D.p("WidgetProvider.onUpdate(), widgetId=" + appWidgetId);
        		Intent intent = new Intent(context, UpdateService.class);
        		intent.putExtra("providerId", myProviderId);
        		intent.putExtra("widgetId", appWidgetId);

        		context.startService(intent);
            }

		}

	}

	@TargetApi(16)
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
        int mMinWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int mMaxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int mMinHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int mMaxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Only forwards the change; the controller hook takes no size values.
        WidgetController controller = (WidgetController) Host.geti().getWidgetHost().idToWidgetController.get(appWidgetId);
        if (controller != null)
        	controller.onAppWidgetOptionsChanged();

	}

	/**
	 * Started, not bound, service whose only job is to ask the host to create a widget's
	 * controller.
	 */
	public static class UpdateService extends Service {

		@Override
		public void onStart(Intent intent, int startId) {
			if (Host.geti().launchException != null) {
				D.p("WidgetProvider.UpdateService.onStart() skipped because of launchException");
				return;
			}
			
			if (intent == null) {
				D.severe("WidgetProvider.UpdateService.onStart(), intent=null, happens on Host restart, skipped");
				return;
			}
			
			Bundle extras = intent.getExtras();
			if (extras == null) {
				D.severe("WidgetProvider.UpdateService.onStart(), intent.getExtras()=null, skipped");
				return;
			}
			
			int providerId = intent.getExtras().getInt("providerId");
			int widgetId = intent.getExtras().getInt("widgetId");
			
			if (D.TRACE_WIDGET)
				D.p("Widget, UpdateService.onStart(), providerId=" + providerId + ", widgetId=" + widgetId);
			
			WidgetHost widgetHost = Host.geti().getWidgetHost();
			// onWidgetCreated ignores provider id -1, and the host makes nothing when there is no
			// saved WidgetInfo for the widget.
			widgetHost.onWidgetCreated(this, providerId, widgetId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

	}
	
}
