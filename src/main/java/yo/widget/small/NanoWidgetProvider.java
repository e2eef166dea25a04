package yo.widget.small;

import yo.widget.WidgetProvider;

/**
 * Receiver of the nano widget. It also gets the taps of the small and inspector widgets, see
 * WidgetController.createWallpaperPendingIntent().
 */
public class NanoWidgetProvider extends WidgetProvider {
	public NanoWidgetProvider() {
		// NANO ties this receiver to the nano widget kind.
		super(NANO);
	}
}
