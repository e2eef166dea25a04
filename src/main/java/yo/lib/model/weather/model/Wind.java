/*
 * Reads a wind node into three child numbers, each parsed from its own sub-node. The wind's own
 * error comes from the speed alone. Copy, clear and text output all walk the same three parts.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.util.StringUtil;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoNumber;

/**
 * Wind: speed and gusts in m/s, and the direction in degrees the wind blows from. JSON:
 * {"speed": {"value": "3.5"}, "gusts": {"value": "7"}, "direction": {"value": "270"}}; a speed of 0
 * or "calm": "true" is calm, a direction with "variable": "true" has no fixed value.
 */
public class Wind extends YoDataEntity {

	public static class Speed extends YoNumber {
		public boolean calm = false;

		@Override
		public void clear() {
			super.clear();
			calm = false;
		}

		@Override
		public void reflectJson(JSONObject json) {
			super.reflectJson(json);
			// Calm comes from the flag or from a parsed speed of exactly 0; a NaN speed is never
			// calm, and a missing node leaves calm false.
			calm = json != null && ("true".equals(JsonUtil.getAttribute(json, "calm")) || value == 0);
		}

		public void setContent(Speed s) {
			setNumber(s);
			calm = s.calm;
		}
	}

	public static class Direction extends YoNumber {
		public boolean variable = false;

		@Override
		public void clear() {
			super.clear();
			variable = false;
		}

		@Override
		public void reflectJson(JSONObject json) {
			super.reflectJson(json);
			variable = json != null && "true".equals(JsonUtil.getAttribute(json, "variable"));
		}

		public void setContent(Direction d) {
			setNumber(d);
			variable = d.variable;
		}
	}

	public Speed speed = new Speed();
	public YoNumber gustsSpeed = new YoNumber();
	public Direction direction = new Direction();

	@Override
	public void clear() {
		super.clear();
		speed.clear();
		gustsSpeed.clear();
		direction.clear();
	}

	public void setContent(Wind w) {
		setEntity(w);
		speed.setContent(w.speed);
		// Gusts have no extra flag, so the plain number copy is enough.
		gustsSpeed.setNumber(w.gustsSpeed);
		direction.setContent(w.direction);
	}

	/**
	 * A wind without speed counts as not provided.
	 */
	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		speed.reflectJson(JsonUtil.getJson(json, "speed"));
		gustsSpeed.reflectJson(JsonUtil.getJson(json, "gusts"));
		direction.reflectJson(JsonUtil.getJson(json, "direction"));
		// Only the speed's error is passed up, so a node with gusts and direction but no speed
		// ends as notProvided, while missing gusts or direction leave the wind provided.
		if (error == null && speed.error != null) error = speed.error;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("speed  ").append(speed).append(speed.calm ? " calm" : "").append("\n");
		if (gustsSpeed.isProvided()) sb.append("gusts  ").append(gustsSpeed).append("\n");
		// A variable direction prints as such, whatever its number.
		sb.append("direction  ").append(direction.variable ? "variable" : "" + direction);
		String s = super.toString();
		if (!"".equals(s)) sb.append("\n").append(StringUtil.shift(s));
		return sb.toString();
	}
}
