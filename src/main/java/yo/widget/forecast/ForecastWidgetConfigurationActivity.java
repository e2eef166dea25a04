/*
 * Ties the shared widget configuration screen to the forecast widget by passing
 * WidgetProvider.FORECAST.
 */
package yo.widget.forecast;

import yo.widget.WidgetConfigurationActivity;
import yo.widget.WidgetProvider;

/**
 * Configures a new forecast widget.
 */
public class ForecastWidgetConfigurationActivity extends WidgetConfigurationActivity {
	public ForecastWidgetConfigurationActivity() {
		super(WidgetProvider.FORECAST);
	}
}
