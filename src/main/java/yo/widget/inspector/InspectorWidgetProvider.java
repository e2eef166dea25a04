package yo.widget.inspector;

import yo.widget.WidgetProvider;

/**
 * Receiver of the inspector widget.
 */
public class InspectorWidgetProvider extends WidgetProvider {
	/**
	 * INSPECTOR ties this receiver to the inspector widget kind.
	 */
	public InspectorWidgetProvider() {
		super(INSPECTOR);
	}
}
