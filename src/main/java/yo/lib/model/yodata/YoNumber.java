package yo.lib.model.yodata;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * A number of the weather data, read from the "value" attribute; NaN when absent.
 */
public class YoNumber extends YoDataEntity {
	public float value = Float.NaN;

	public float getValue() {
		return value;
	}

	/**
	 * A number clears the error, NaN marks the value as not provided.
	 */
	public void setValue(float v) {
		value = v;
		// The error follows the value, so isProvided() is false whenever the value is NaN.
		error = Float.isNaN(v) ? ERROR_NOT_PROVIDED : null;
	}

	public void setNumber(YoNumber n) {
		setEntity(n);
		value = n.value;
	}

	/**
	 * Moves the value toward n's value by the ratio t (0 keeps it, 1 takes n's). A NaN on either
	 * side leaves the value as it is.
	 */
	public void interpolate(YoNumber n, float t) {
		// The error fields are left alone. For example value 10, n's value 20 and t 0.25 give
		// 12.5.
		if (Float.isNaN(value) || Float.isNaN(n.value)) return;
		value = value + (n.value - value) * t;
	}

	@Override
	public void clear() {
		super.clear();
		value = Float.NaN;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// super.reflectJson() called this class's clear() for a null json, so the value is already
		// NaN.
		if (json == null) return;
		value = JsonUtil.getFloat(json, "value");
		// A missing value counts as not provided, unless the json gave an error of its own.
		if (error == null && Float.isNaN(value)) error = ERROR_NOT_PROVIDED;
	}

	@Override
	public String toString() {
		return error == null ? value + super.toString() : super.toString();
	}
}
