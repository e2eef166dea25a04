package yo.lib.model.yodata;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * A text of the weather data (e.g. a sky description or a clouds id), read from the "value"
 * attribute; null when absent.
 */
public class YoString extends YoDataEntity {
	public String value = null;

	public String getValue() {
		return value;
	}

	/**
	 * A text clears the error, null marks the value as not provided.
	 */
	public void setValue(String v) {
		value = v;
		error = v == null ? ERROR_NOT_PROVIDED : null;
	}

	public void setString(YoString s) {
		setEntity(s);
		value = s.value;
	}

	@Override
	public void clear() {
		super.clear();
		value = null;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// super.reflectJson() called this class's clear() for a null json, so the value is already
		// null.
		if (json == null) return;
		value = JsonUtil.getAttribute(json, "value");
		// A missing value counts as not provided, unless the json gave an error of its own.
		if (error == null && value == null) error = ERROR_NOT_PROVIDED;
	}

	@Override
	public String toString() {
		return error == null ? value + super.toString() : super.toString();
	}
}
