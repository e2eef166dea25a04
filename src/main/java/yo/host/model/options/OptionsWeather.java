/*
 * Reads and writes the weather provider ids kept in the "weather" node of the shared options JSON.
 * Each setter writes one id and then calls invalidate() on the options but does not apply them;
 * WeatherSettingsActivity applies them when its screen pauses.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The chosen weather providers, stored under "weather". Null means the default provider (for
 * the USA forecast: the global forecast provider).
 */
public class OptionsWeather {

    public static String getCurrentProviderId() {
        return JsonUtil.getAttribute(getNode(), "currentProviderId");
    }

    public static String getForecastProviderId() {
        return JsonUtil.getAttribute(getNode(), "forecastProviderId");
    }

    public static String getUsaForecastProviderId() {
        return JsonUtil.getAttribute(getNode(), "usaForecastProviderId");
    }

    public static void setCurrentProviderId(String value) {
        setProviderId("currentProviderId", value);
    }

    public static void setForecastProviderId(String value) {
        setProviderId("forecastProviderId", value);
    }

    /**
     * The node is fetched with the flag set to true here and false in getNode(); the name is the
     * attribute key inside that node.
     */
    private static void setProviderId(String name, String value) {
        JsonUtil.setAttribute(JsonUtil.getJson(Options.geti().getJson(), "weather", true), name, value);
        Options.geti().invalidate();
    }

    private static JSONObject getNode() {
        return JsonUtil.getJson(Options.geti().getJson(), "weather", false);
    }
}
