/*
 * Holds one widget's persisted settings (its id, provider kind, location id and background flag)
 * and converts them to and from a JSON object.
 */
package yo.widget;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class WidgetInfo {
	public int id = -1;
	public int providerId = -1;
	public String locationId;
	public boolean showBackground;
	
	public WidgetInfo(int widgetId, int providerId, String locationId) {
		id = widgetId;
		this.providerId = providerId; 
		this.locationId = locationId; 
		
	}
	
    static public WidgetInfo readFromJson(JSONObject jo) {
    	
    	int id = JsonUtil.getInt(jo, "id");
    	int providerId = JsonUtil.getInt(jo, "providerId");
    	String locationId = JsonUtil.getAttribute(jo, "locationId");
    	WidgetInfo info = new WidgetInfo(id, providerId, locationId);
    	// showBackground defaults to false when the key is missing.
    	info.showBackground = JsonUtil.getBoolean(jo, "showBackground", false);
    	return info;
    }

    public void writeJson(JSONObject jo) {
        // The id is written as a decimal string, while providerId is written as a number.
        JsonUtil.setAttribute(jo, "id", "" + id);
        JsonUtil.setAttribute(jo, "providerId", providerId);
        JsonUtil.setAttribute(jo, "locationId", locationId);
        JsonUtil.setAttribute(jo, "showBackground", showBackground);
    }

	/**
	 * The text leaves out showBackground.
	 */
	public String toString() {
		String s = 
			"id=" + id + ", providerId=" + providerId
			+ ", locationId=" + locationId
			;
		return s;
	}
}
