/*
 * Configuration screen for inspector widgets: the base activity does the work, told the INSPECTOR
 * kind through its constructor.
 */
package yo.widget.inspector;

import yo.widget.WidgetConfigurationActivity;
import yo.widget.WidgetProvider;

/**
 * Configures a new inspector widget.
 */
public class InspectorWidgetConfigurationActivity extends WidgetConfigurationActivity {
	public InspectorWidgetConfigurationActivity() {
		super(WidgetProvider.INSPECTOR);
	}
}
