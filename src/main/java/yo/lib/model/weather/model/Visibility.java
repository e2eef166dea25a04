/*
 * Holds visibility either as a distance or as an unlimited flag, kept in step with the inherited
 * error. The JSON reader, the setters and the copy each update both fields together, and
 * resolveDistance turns them into one number for callers.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoDataEntity;

/**
 * Visibility distance in meters, or unlimited. JSON: {"value": "8000"} or {"unlimited": "true"}.
 */
public class Visibility extends YoDataEntity {
	private float myDistance = Float.NaN;
	private boolean myIsUnlimited = false;

	@Override
	public void clear() {
		super.clear();
		myDistance = Float.NaN;
		myIsUnlimited = false;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		if (json == null) return;
		myIsUnlimited = "true".equals(JsonUtil.getAttribute(json, "unlimited"));
		myDistance = myIsUnlimited ? Float.NaN : JsonUtil.getFloat(json, "value");
		// A node with no error that is neither unlimited nor has a number counts as not provided,
		// so an empty {} leaves the error set.
		if (error == null && !myIsUnlimited && Float.isNaN(myDistance)) error = ERROR_NOT_PROVIDED;
	}

	public void set(Visibility v) {
		setEntity(v);
		myDistance = v.myDistance;
		myIsUnlimited = v.myIsUnlimited;
	}

	public float getDistance() {
		return myDistance;
	}

	public void setDistance(float value) {
		myDistance = value;
		myIsUnlimited = false;
		error = Float.isNaN(value) ? ERROR_NOT_PROVIDED : null;
	}

	public boolean isUnlimited() {
		return myIsUnlimited;
	}

	public void setUnlimited(boolean value) {
		myIsUnlimited = value;
		// Only turning unlimited on clears the error; turning it off keeps the old distance and
		// error as they were.
		if (value) {
			myDistance = Float.NaN;
			error = null;
		}
	}

	/**
	 * The distance in meters; NaN when unlimited or unknown.
	 */
	public float resolveDistance() {
		return error != null || myIsUnlimited ? Float.NaN : myDistance;
	}

	@Override
	public String toString() {
		return (myIsUnlimited ? "unlimited" : "" + myDistance) + " " + super.toString();
	}
}
