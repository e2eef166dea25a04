package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoDataEntity;

/**
 * Precipitation: mode "no", "rain", "snow" or "hail", intensity "light", "regular", "heavy" or
 * "unknown", the probability (0..1) and the rate in mm/h. JSON: {"mode": "rain", "intensity":
 * "light", "probability": "0.4", "amount": {"value": "0.6"}}. Mode and intensity are interned, so
 * they may be compared with ==.
 */
public class Precipitation extends YoDataEntity {
	public String mode = null;
	public String intensity = null;
	public float probability = Float.NaN;
	public float rate = Float.NaN;

	@Override
	public void clear() {
		super.clear();
		mode = null;
		intensity = null;
		probability = Float.NaN;
		rate = Float.NaN;
	}

	public void setContent(Precipitation p) {
		setEntity(p);
		mode = p.mode;
		intensity = p.intensity;
		probability = p.probability;
		rate = p.rate;
	}

	/**
	 * A node without mode means no precipitation.
	 */
	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// With a null node this method leaves its own fields unchanged.
		if (json == null) return;
		// A node without mode reads as "no". The mode is interned so it can be compared with ==.
		mode = JsonUtil.getAttribute(json, "mode", "no").intern();
		intensity = JsonUtil.getAttribute(json, "intensity");
		if (intensity != null) intensity = intensity.intern();
		probability = JsonUtil.getFloat(json, "probability");
		// The rate is nested, e.g. {"amount": {"value": "0.6"}} gives 0.6.
		rate = JsonUtil.getFloat(JsonUtil.getJson(json, "amount"), "value");
	}

	public boolean isPrecipitation() {
		// A null mode, as after clear(), counts as no precipitation, the same as "no".
		return error == null && mode != null && !"no".equals(mode);
	}

	public boolean have() {
		return isPrecipitation();
	}

	public boolean isRain() {
		return error == null && "rain".equals(mode);
	}

	public boolean isHail() {
		return error == null && "hail".equals(mode);
	}

	@Override
	public String toString() {
		String s = "mode  " + mode;
		if (intensity != null) s += "\nintensity  " + intensity;
		if (!Float.isNaN(probability)) s += "\nprobability  " + probability;
		if (!Float.isNaN(rate)) s += "\nrate  " + rate;
		String e = super.toString();
		// The base text is appended only when it is not empty.
		if (!"".equals(e)) s += "\n" + e;
		return s;
	}
}
