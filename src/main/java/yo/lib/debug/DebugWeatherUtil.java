package yo.lib.debug;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * Moves the times of stored weather JSON (e.g. the promo weather) to the present, keeping their
 * spacing.
 */
public class DebugWeatherUtil {

	/**
	 * Makes the observation of a current weather node ("updateTime/value") happen at the given GMT
	 * time.
	 */
	public static void adjustCurrentDomStartTime(JSONObject json, Date gmt) {
		// Passing true lets a node with no updateTime get one, so the value is always written.
		JSONObject updateTime = JsonUtil.getJson(json, "updateTime", true);
		JsonUtil.setAttribute(updateTime, "value", TimeUtil.formatIsoDateAndTime(gmt));
	}

	/**
	 * Shifts every time of a forecast node by whole days, so the first interval starts on the
	 * current day of a place in the given time zone, at the same hour as before. The update time,
	 * interval starts and finishes move together.
	 */
	public static void adjustForecastDomStartTime(JSONObject json, float timeZone) {
		JSONObject intervals = JsonUtil.getJson(json, "intervals");
		JSONArray items = JsonUtil.getArray(intervals, "interval");
		// With no intervals there is nothing to measure the shift from, so the JSON is left
		// unchanged.
		if (items == null || items.length() == 0) return;
		Date start = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(items.optJSONObject(0), "start"));
		if (start == null) {
			D.severe("DebugWeatherUtil.adjustForecastDomStartTime(), start missing");
			return;
		}
		Date localStart = TimeUtil.toLocalTime(TimeUtil.clone(start), timeZone);
		Date localNow = TimeUtil.createLocalTime(timeZone);
		// Only whole days are moved, so the hour stays the same. For example, a first start two
		// days before today moves every time forward by 2 * MS_IN_DAY.
		long shiftMs = TimeUtil.getDayDelta(localNow, localStart) * TimeUtil.MS_IN_DAY;
		shift(JsonUtil.getJson(json, "updateTime"), "value", shiftMs);
		shift(intervals, "finish", shiftMs);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			shift(item, "start", shiftMs);
			shift(item, "finish", shiftMs);
		}
	}

	private static void shift(JSONObject json, String attr, long ms) {
		Date date = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(json, attr));
		// Missing or unparsable times are skipped, and the others still move.
		if (date == null) return;
		date.setTime(date.getTime() + ms);
		try {
			// The shifted time is written back in the same ISO format it was read in.
			json.put(attr, TimeUtil.formatIsoDateAndTime(date));
		} catch (JSONException e) {
			D.severe(e);
		}
	}
}
