/*
 * Configuration screen for mini widgets; the base activity does the work, given the MINI kind.
 */
package yo.widget.small;

import yo.widget.WidgetConfigurationActivity;
import yo.widget.WidgetProvider;

/**
 * Configures a new mini widget.
 */
public class MiniWidgetConfigurationActivity extends WidgetConfigurationActivity {
	public MiniWidgetConfigurationActivity() {
		super(WidgetProvider.MINI);
	}
}
