package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoDataEntity;

/**
 * Mist type: "fog", "haze", "mist", "smoke", "dust" or "thickMist"; null when there is none. JSON:
 * {"type": "fog"}. The type is interned, so it may be compared with ==.
 */
public class Mist extends YoDataEntity {
	public String type = null;

	@Override
	public void clear() {
		super.clear();
		type = null;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		type = JsonUtil.getAttribute(json, "type");
		// Interned so that callers can compare type with ==.
		if (type != null) type = type.intern();
	}

	public void setContent(Mist m) {
		setEntity(m);
		// The reference is copied, so the type stays interned only if the source's was.
		type = m.type;
	}

	@Override
	public String toString() {
		return "type=" + type + " " + super.toString();
	}
}
