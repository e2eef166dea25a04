package rs.lib.json;

import org.json.JSONObject;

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
			onChange.dispatch();
		}
	};
	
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
	
	@Override
	/**
	 * Returns JSON as string. Use for debug only.
	 */
	public String toString() {
		return myJson == null? null : JsonUtil.format(myJson);
	}

}
