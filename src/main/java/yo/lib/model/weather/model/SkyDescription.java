package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoString;

/**
 * Text description of the sky in English, e.g. "Light Rain, Mist". JSON: {"value": "Light Rain"};
 * "noTranslate": "true" marks a text to be shown as it is.
 */
public class SkyDescription extends YoString {
	private boolean myIsNoTranslate = false;

	public boolean isNoTranslate() {
		return myIsNoTranslate;
	}

	@Override
	public void clear() {
		super.clear();
		myIsNoTranslate = false;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Any value other than "true", or no attribute at all, gives false.
		myIsNoTranslate = "true".equals(JsonUtil.getAttribute(json, "noTranslate"));
	}

	public void setContent(SkyDescription d) {
		setString(d);
		// The flag is copied with the text, so a copy also shows its text as it is.
		myIsNoTranslate = d.myIsNoTranslate;
	}
}
