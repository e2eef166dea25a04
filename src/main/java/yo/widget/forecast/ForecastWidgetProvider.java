package yo.widget.forecast;

import yo.widget.WidgetProvider;

/**
 * Receiver of the forecast widget; it also gets the taps on its day tiles.
 */
public class ForecastWidgetProvider extends WidgetProvider {
	/**
	 * FORECAST ties this receiver to the forecast widget kind.
	 */
	public ForecastWidgetProvider() {
		super(FORECAST);
	}
}
