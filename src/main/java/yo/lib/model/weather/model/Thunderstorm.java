package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoDataEntity;

/**
 * Whether there is a thunderstorm. JSON: {"value": "true"}; no node or "false" means none.
 */
public class Thunderstorm extends YoDataEntity {
	private boolean myHave = false;

	public boolean have() {
		// An entity error hides a stored true.
		return error == null && myHave;
	}

	@Override
	public void clear() {
		super.clear();
		myHave = false;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Only the exact text "true" counts. "TRUE" or "1" do not.
		myHave = "true".equals(JsonUtil.getAttribute(json, "value"));
	}

	public void setContent(Thunderstorm t) {
		setEntity(t);
		myHave = t.myHave;
	}

	@Override
	public String toString() {
		return myHave + " " + super.toString();
	}
}
