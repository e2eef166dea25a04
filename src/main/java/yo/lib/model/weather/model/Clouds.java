package yo.lib.model.weather.model;

import yo.lib.model.yodata.YoString;

/**
 * Cloud cover id: "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast". JSON: {"value":
 * "overcast"}.
 */
public class Clouds extends YoString {
}
