/*
 * Configuration screen for nano widgets; the base activity does the work, given the NANO kind.
 */
package yo.widget.small;

import yo.widget.WidgetConfigurationActivity;
import yo.widget.WidgetProvider;

/**
 * Configures a new nano widget.
 */
public class NanoWidgetConfigurationActivity extends WidgetConfigurationActivity {
	public NanoWidgetConfigurationActivity() {
		super(WidgetProvider.NANO);
	}
}
