package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The provider's web page for the weather shown; read from the "link" node of a weather
 * response. Null url means there is no page to open.
 */
public class WeatherLink {
	private String myUrl;

	public void dispose() {
		myUrl = null;
	}

	/**
	 * A null node clears the link.
	 */
	public void readJson(JSONObject json) {
		// A node without a url attribute also clears the link.
		myUrl = JsonUtil.getAttribute(json, "url");
	}

	public void copyFrom(WeatherLink link) {
		// A null link clears the url.
		myUrl = link == null ? null : link.myUrl;
	}

	public String getUrl() {
		return myUrl;
	}

	@Override
	public String toString() {
		return "url=" + myUrl;
	}
}
