/*
 * Holds every WidgetInfo in an insertion-ordered list for saving, plus a SparseArray for lookup by
 * widget id; add, remove and readJson keep the two in step. It also persists two flags that cover
 * all widgets: whether any widget was ever added, and the last background choice, which the
 * configuration screen offers as its default.
 */
package yo.widget;

import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class WidgetInfos {
	private ArrayList myList = new ArrayList();
	private SparseArray myIdToInfo = new SparseArray();
	private boolean myIsShowBackground = false;
	private boolean myWasCreated = false;

    /**
     * Adds to what is already held rather than replacing it. A null object leaves everything
     * unchanged, and a repeated id keeps both list entries while the map keeps the last one.
     */
    public void readJson(JSONObject jo) throws JSONException {
        if (jo != null) {
        	myWasCreated = JsonUtil.getBoolean(jo, "wasCreated", false);
        	myIsShowBackground  = JsonUtil.getBoolean(jo, "showBackground", false);
        	JSONArray widgetsJsonArray = JsonUtil.getArray(jo, "widget");
        	if (widgetsJsonArray != null) {
        		for (int i = 0; i < widgetsJsonArray.length(); i++) {
        			JSONObject o = widgetsJsonArray.getJSONObject(i);
        			WidgetInfo info = WidgetInfo.readFromJson(o);
        			myIdToInfo.put(info.id, info);
        			myList.add(info);
        		}
        	}
        }
    }

    public void writeJson(JSONObject jo) throws JSONException {
    	JsonUtil.setAttribute(jo, "wasCreated", myWasCreated);
    	JsonUtil.setAttribute(jo, "showBackground", myIsShowBackground);
    	JSONArray widgetsJsonArray = new JSONArray();
    	jo.put("widget", widgetsJsonArray);
    	int n = myList.size();
    	for (int i = 0; i < n; i++) {
    		WidgetInfo info = (WidgetInfo)myList.get(i);
    		JSONObject o = new JSONObject();
    		info.writeJson(o);
    		widgetsJsonArray.put(o);
    	}
    }

	public WidgetInfo get(int widgetId) {
		return (WidgetInfo) myIdToInfo.get(widgetId);
	}

	public void add(WidgetInfo info) {
		myList.add(info);
		myIdToInfo.put(info.id, info);
		// Stays true once set, including after remove.
		myWasCreated = true;
	}

	/**
	 * An unknown id removes nothing from either collection.
	 */
	public void remove(int id) {
		WidgetInfo info = (WidgetInfo) myIdToInfo.get(id);
		myList.remove(info);
		myIdToInfo.remove(id);
	}

	public ArrayList getList() {
		return myList;
	}

	public boolean wasCreated() {
		return myWasCreated;
	}

	public void setShowBackground(boolean newValue) {
		if (myIsShowBackground != newValue) {
			myIsShowBackground = newValue;
		}
	}

	public boolean isShowBackground() {
		return myIsShowBackground;
	}


}
