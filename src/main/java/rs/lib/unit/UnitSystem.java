/*
 * Keeps a map from aspect ids to unit names, filled by setUnit, setMap or either read overload,
 * and written back out as "aspect" entries with "id" and "unit" attributes in JSON or XML. Each
 * change calls invalidate on a deferred action, and apply() passes on to that action's apply().
 * The action's runnable is what dispatches onChange. The map given to the constructor or setMap is
 * kept as is, not copied, while both read overloads swap in a new map.
 */
package rs.lib.unit;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.lib.D;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.thread.DeferredAction;
import rs.lib.xml.XmlUtil;

public class UnitSystem {
    /**
     * Runs through myValidateAction; listeners of onChange receive null as the event.
     */
    private Runnable validate = new Runnable() {
		@Override
		public void run() {
			onChange.dispatch(null);
		}
        
    };
    private String myId;
    private HashMap myMap;
    private DeferredAction myValidateAction;
    public Signal onChange;

    /**
     * The map must hold String keys and values, since getUnit, both write overloads and toString
     * cast them to String.
     */
    public UnitSystem(String id, HashMap map) {
        myId = id;
        myMap = map;
        myValidateAction = new DeferredAction(validate, "UnitSystem.validate()");
		onChange = new Signal();
    }

    public void setUnit(String value, String value2) {
        myMap.put(value, value2);
        myValidateAction.invalidate();
    }

    /**
     * Returns null for an id with no entry and logs that as severe.
     */
    public String getUnit(String value) {
        String result = (String)myMap.get(value);
        if (result == null) {
            D.severe("UnitSystem.getUnit(), aspect not found, id=" + value);
        }
        return result;
    }
    
    /**
     * A null object returns false and leaves the map untouched. Otherwise the old map is replaced,
     * and a repeated id keeps the unit of its last entry.
     */
    public boolean read(JSONObject json) throws JSONException {
    	boolean result = false;
        if (json != null) {
        	myMap = new HashMap();
        	JSONArray items = JsonUtil.toArray(json.get("aspect"));
        	for (int i = 0; i < items.length(); i++) {
        		JSONObject item = items.getJSONObject(i);
        		String id = JsonUtil.getAttribute(item, "id");
        		String unit = JsonUtil.getAttribute(item, "unit");
        		myMap.put(id, unit);
        		// Called once per entry, so an empty "aspect" list clears the map without
        		// invalidating.
        		myValidateAction.invalidate();
        	}
        	result = true;
        }
        return result;
    }
    
    public boolean read(Element xml) {
        boolean result = false;
        if (xml != null) {
            myMap = new HashMap();
            NodeList children = xml.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Only element children count, so text and comment nodes such as whitespace
                // between tags are skipped; the child's tag name is not checked.
                if (child instanceof Element) {
                    Element el = (Element)child;
                    String key = XmlUtil.getAttribute(el, "id");
                    String dynValue = XmlUtil.getAttribute(el, "unit");
                    myMap.put(key, dynValue);
                    myValidateAction.invalidate();
                }
            }
            result = true;
        }
        return result;
    }

    public void write(JSONObject json) throws JSONException {
    	if (json != null) {
    		JSONArray keys = new JSONArray();
    		// Replaces any "aspect" value already on the object; entries come in HashMap iteration
    		// order, which is not sorted.
    		json.put("aspect", keys); 
            Iterator keysIt = myMap.keySet().iterator();
            for (; keysIt.hasNext(); ) {
                String key = (String)keysIt.next();
                String dynValue = (String)myMap.get(key);
                JSONObject obj = new JSONObject();
        		JsonUtil.setAttribute(obj, "id", key);
        		JsonUtil.setAttribute(obj, "unit", dynValue);
                keys.put(obj);            	
            }
    	}
    }
    
    /**
     * Appends one "aspect" element per entry after any children already present, so writing twice
     * into the same element duplicates them.
     */
    public void write(Element xml) {
        if (xml != null) {
            Document doc = xml.getOwnerDocument();
            Iterator keysIt = myMap.keySet().iterator();
            for (; keysIt.hasNext();) {
                String key = (String)keysIt.next();
                String dynValue = (String)myMap.get(key);
                Element node = doc.createElement("aspect");
                XmlUtil.setAttribute(node, "id", key);
                XmlUtil.setAttribute(node, "unit", dynValue);
                xml.appendChild(node);
            }
        }
    }

    public void apply() {
        myValidateAction.apply();
    }

    public String getId() {
        return myId;
    }

    /**
     * The caller's map becomes the live map, so later edits made directly to it reach this system
     * without invalidating.
     */
    public void setMap(HashMap map) {
        myMap = map;
        myValidateAction.invalidate();
    }

    /**
     * Shallow copy: keys and values are shared, but adding or removing entries in the result does
     * not affect this map.
     */
    public HashMap cloneMap() {
        HashMap result = new HashMap();
        Iterator keysIt = myMap.keySet().iterator();
        for (; keysIt.hasNext(); ) {
            String key = (String)keysIt.next();
            result.put(key, myMap.get(key));
        }
        return result;
    }
    
    /**
     * One "id=unit" line per entry, each ending in a newline; an empty map gives "".
     */
    @Override
    public String toString() {
    	String result = "";
    	Iterator keysIt = myMap.keySet().iterator();
    	for (; keysIt.hasNext();) {
    		String key = (String)keysIt.next();
    		result += key + "=" + (String)myMap.get(key) + "\n";
    	}
    	return result;
    }
}
