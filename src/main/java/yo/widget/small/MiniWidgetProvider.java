package yo.widget.small;

import yo.widget.WidgetProvider;

/**
 * Receiver of the mini widget.
 */
public class MiniWidgetProvider extends WidgetProvider {
	public MiniWidgetProvider() {
		// MINI ties this receiver to the mini widget kind.
		super(MINI);
	}
}
