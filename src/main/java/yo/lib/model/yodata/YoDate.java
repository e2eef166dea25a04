package yo.lib.model.yodata;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * A GMT time of the weather data, read from the ISO "value" attribute; null when absent.
 */
public class YoDate extends YoDataEntity {
	public Date value = null;

	/**
	 * A date clears the error, null marks the value as not provided.
	 */
	public void setValue(Date v) {
		value = TimeUtil.clone(v);
		error = v == null ? ERROR_NOT_PROVIDED : null;
	}

	public void setDate(YoDate d) {
		setEntity(d);
		value = TimeUtil.clone(d.value);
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
		value = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(json, "value"));
		// An absent or unparsable value counts as not provided, unless the json gave an error of
		// its own.
		if (error == null && value == null) error = ERROR_NOT_PROVIDED;
	}

	@Override
	public String toString() {
		return error == null ? TimeUtil.formatIsoDateAndTime(value) + super.toString() : super.toString();
	}
}
