package rs.lib.json;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.thread.DeferredAction;

/**
 * Wraps a JSON object with a deferred validation step: invalidate marks it dirty and apply runs
 * doValidate through the deferred action.
 */
public class JsonData {

	private Runnable validate = new Runnable() {
		@Override
		public void run() {
			doValidate();
			// One event for each id changed since the last validation, or one with no id.
			ArrayList<String> ids;
			synchronized (myChangedIds) {
				ids = new ArrayList<String>(myChangedIds);
				myChangedIds.clear();
			}
			if (ids.isEmpty()) ids.add(null);
			for (String id : ids) {
				Bundle data = new Bundle();
				data.putString("id", id);
				onChange.dispatch(new Event(Event.CHANGE, data));
			}
		}
	};

	private final ArrayList<String> myChangedIds = new ArrayList<String>();
	
	public Signal onChange = new Signal();
	
	protected JSONObject myJson = new JSONObject();
	private DeferredAction myValidateAction;


	/**
	 * Set JSON object for the data object
	 *
	 * @param json JSON object
	 */
	public void setJson(JSONObject json) {
		myJson = json;
	}

	public JSONObject getJson() {
		return myJson;
	}

	public JsonData() {
		myValidateAction = new DeferredAction(validate, "XmlData.validate()");
	}
	
	/**
	 * Subclasses override this to react to changes; the base class does nothing.
	 */
	protected void doValidate() {}

	public void apply() {
		myValidateAction.apply();
	}
	
	public void invalidate() {
		myValidateAction.invalidate();
	}

	/**
	 * Names a changed value, e.g. an option: the next validation's change events tell of it in
	 * their data, a Bundle with this "id". May be called on any thread.
	 */
	public void addChangedId(String id) {
		synchronized (myChangedIds) {
			if (!myChangedIds.contains(id)) myChangedIds.add(id);
		}
	}
	
	@Override
	/**
	 * Returns JSON as string. Use for debug only.
	 */
	public String toString() {
		return myJson == null? null : JsonUtil.format(myJson);
	}

}
