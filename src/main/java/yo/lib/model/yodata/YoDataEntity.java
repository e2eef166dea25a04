package yo.lib.model.yodata;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * A value of the weather data: its error ("notProvided" while nothing was read) and the source
 * that delivered it (e.g. "pws"). Both strings are interned, so callers may compare them with ==.
 */
public class YoDataEntity {
	public static final String ERROR_NOT_PROVIDED = "notProvided";

	public String error = ERROR_NOT_PROVIDED;
	public String source = null;

	public void clear() {
		error = ERROR_NOT_PROVIDED;
		source = null;
	}

	public boolean isProvided() {
		// An entity counts as provided only when it has no error; a fresh or cleared one holds
		// ERROR_NOT_PROVIDED.
		return error == null;
	}

	/**
	 * A null json clears the entity. An "error" node, {"id": ...} or a plain text, becomes the
	 * error; the "source" attribute becomes the source.
	 */
	public void reflectJson(JSONObject json) {
		if (json == null) {
			clear();
			return;
		}
		// The error is reset first, so a json without an "error" node counts as provided until a
		// subclass finds its value missing.
		error = null;
		Object e = json.opt("error");
		if (e instanceof JSONObject) {
			error = JsonUtil.getAttribute((JSONObject) e, "id", "error");
		}
		else if (e != null) {
			error = e.toString();
		}
		if (error != null) error = error.intern();
		source = JsonUtil.getAttribute(json, "source");
		if (source != null) source = source.intern();
	}

	/**
	 * Both strings are taken as they are, so they stay interned.
	 */
	protected void setEntity(YoDataEntity e) {
		error = e.error;
		source = e.source;
	}

	@Override
	public String toString() {
		String s = error != null ? "error=" + error : "";
		if (source != null) s += " source=" + source;
		return s;
	}
}
