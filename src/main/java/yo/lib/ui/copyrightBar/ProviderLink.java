/*
 * Builds web links to the page of the current location's weather provider and signals when the
 * location changes. setLocation must be called with a non-null location before getCurrentUrl or
 * getForecastUrl, because both read its forecast provider id. dispose detaches the listener
 * through setLocation(null). Each getter maps a few provider ids to a URL builder and returns null
 * for any other id.
 */
package yo.lib.ui.copyrightBar;

import org.apache.commons.lang3.StringUtils;

import rs.lib.astro.EarthPosition;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.RsUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.weather.ForecastWeather;

public class ProviderLink {

	public static final String DEFAULT_YRNO_URL = "http://www.yr.no";

	public static final String DEFAULT_OWM_URL = "http://www.openweathermap.org";
	private Location myLocation;

	public Signal onChange = new Signal();

	/**
	 * onChange is dispatched for every location change, whatever the delta holds.
	 */
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			DeltaEvent e = (DeltaEvent)event;
			LocationDelta d = (LocationDelta)e.delta;
			if (d.weather != null) {
			}
			onChange.dispatch(null);
		}
	};

	public void dispose () {
		setLocation(null);
	}

	public ProviderLink () {
	}

	/**
	 * Unsubscribes from the previous location before subscribing to the new one, so the listener
	 * is never on two locations at once; passing null only detaches.
	 */
	public void setLocation (Location location) {
		if (myLocation != null) {
			myLocation.onChange.remove(onLocationChange);
		}
		myLocation = location;
		if (myLocation != null) {
			myLocation.onChange.add(onLocationChange);
		}
	}

	/**
	 * Current-conditions link: metar gives an allmetsat page, owm the OpenWeatherMap page, and any
	 * other id null.
	 */
	public String getCurrentUrl () {
		String result = null;
		String provider = myLocation.weather.forecast.findProviderId();
		if (RsUtil.equal(provider, "metar")) {
			result = formatMetarUrl();
		} else if (RsUtil.equal(provider, "owm")) {
			result = formatOwmUrl();
		}
		return result;
	}

	private String formatMetarUrl () {
		String result;
		// Without a resolved ICAO code the page is returned with no station query.
		String icao = myLocation.getInfo().getResolvedIcao();
		if (icao != null) {
			result = "en.allmetsat.com/metar-taf/europe.php?icao=" + icao;
		} else {
			result = "en.allmetsat.com/metar-taf/europe.php";
		}
		return result;
	}

	public String getForecastUrl () {
		String result;
		String provider = myLocation.weather.forecast.findProviderId();
		if (RsUtil.equal(provider, "nws")) {
			result = formatNwsUrl();
		} else if (RsUtil.equal(provider, "owm")) {
			result = formatOwmUrl();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns null when the collection has no info for the location's resolved id; otherwise
	 * returns the NWS point forecast page for its latitude and longitude.
	 */
	private String formatNwsUrl () {
		String result = null;
		LocationInfoCollection collection = LocationInfoCollection.geti();
		LocationInfo info = collection.get(myLocation.getResolvedId());
		if (info == null) return result;
		EarthPosition r = info.getEarthPosition();
		result = "http://forecast.weather.gov/MapClick.php?site=mtr&smap=1&textField1=" + r.getLatitude() + "&textField2=" + r.getLongitude() + "&TextType=2";
		return result;
	}

	private String formatYrnoUrl () {
		String result = null;
		ForecastWeather f = myLocation.weather.forecast;
		if (!f.have()) {
			result = ProviderLink.DEFAULT_YRNO_URL;
		} else {
			result = f.getUserPageUrl();

			if (result == null) {
				result = ProviderLink.DEFAULT_YRNO_URL;
			} else {
				result = StringUtils.join(result.split("'"), "%E2%80%99");
			}
		}
		return result;
	}

	/**
	 * With no forecast loaded the default site is used; otherwise the forecast's user page is
	 * used, falling back to the city page built from the numeric form of the location id.
	 */
	private String formatOwmUrl () {
		String result = null;
		ForecastWeather f = myLocation.weather.forecast;
		if (!f.have()) {
			result = ProviderLink.DEFAULT_OWM_URL;
		} else {
			result = f.getUserPageUrl();

			if (result == null) {
				result = "http://openweathermap.org/city/" + LocationUtil.idToNumber(myLocation.getInfo().getId());
			}
		}
		return result;
	}
}
