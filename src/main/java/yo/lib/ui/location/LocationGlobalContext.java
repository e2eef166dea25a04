package yo.lib.ui.location;

import java.io.Serializable;

/**
 * The app-wide weather providers, passed to the location screens (extra "globalLocationContext")
 * to show which provider a location without providers of its own uses. Null means the default
 * provider (for the USA forecast: the global forecast provider).
 */
public class LocationGlobalContext implements Serializable {
	/**
	 * Fixed, so a stored or passed instance still deserializes after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	public String currentProviderId;
	public String forecastProviderId;
	public String usaForecastProviderId;
}
