/*
 * Holds one process-wide registry of LocationInfo objects keyed by id, with a leading "gn:"
 * stripped on put, get and remove so both forms find the same entry. geti() lazily creates the
 * instance, which starts with two built-in locations. readServerInfo and readServerInfoFromJson
 * parse server data, refresh an existing entry in place and call its apply(), or else wrap the
 * data in a new LocationInfo and register it.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventDispatcher;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;
import rs.lib.xml.XmlUtil;

public class LocationInfoCollection  extends EventDispatcher {
	private static LocationInfoCollection ourInstance;

	private Map myMap;

	public LocationInfoCollection() {
		// A second construction is only logged; the new object is still built.
		if (ourInstance != null)
			D.severe("LocationInfoCollection() called for the second time");
		myMap = new HashMap();

		put(LocationConstants.NEW_YORK_INFO);
		put(LocationConstants.SPB_INFO);
	}

	public synchronized void put(LocationInfo info) {
        if (info == null)
        {
            D.severe("LocationInfoCollection.put(), info missing");
            return;
        }
		// A null id throws rather than storing the info under a null key.
		String id = info.getId();
		if (id == null)
			throw new RuntimeException("id is null, info...\n" + info);

		// strip the "gn:" prefix
		if (id.indexOf("gn:") == 0)
			id = id.substring("gn:".length());

		// An existing entry with the same key is replaced, and "added" fires in that case too.
		myMap.put(id, info);
		dispatchEvent(new Event("added"));
	}

	public synchronized LocationInfo get(String id) {
		if(id == null)
			return null;

		// strip the "gn:" prefix
		if (id.indexOf("gn:") == 0)
			id = id.substring("gn:".length());

		return (LocationInfo) myMap.get(id);
	}

	/**
	 * The default id is checked after prefix stripping, so "gn:" plus that id is also kept.
	 */
	public synchronized void remove(String id) {
		// strip the "gn:" prefix
		if (id.indexOf("gn:") == 0)
			id = id.substring("gn:".length());

		// the default location is never removed
		if (RsUtil.equal(id, DEFAULT_ID))
			return;

		myMap.remove(id);
	}

	public synchronized LocationInfo readServerInfoFromJson(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);

		return readServerInfoFromJson(jo);
	}

	public synchronized LocationInfo readServerInfoFromJson(JSONObject jo) throws JSONException {
		String id = JsonUtil.getAttribute(jo, "id");
		if (id == null)
			throw new RuntimeException("location id is null, json...\n" + JsonUtil.format(jo));

		id = LocationUtil.normalizeId(id);

		LocationInfo info = geti().get(id);
		// Updating in place keeps every holder of this LocationInfo current; apply() then
		// dispatches whatever delta is pending.
		if (info != null) {
			info.getServerInfo().readServerNode(jo);
			info.apply();
		}
		else {
			ServerLocationInfo serverInfo = new ServerLocationInfo(jo);
			info = new LocationInfo(serverInfo);
			geti().put(info);
		}

		return info;
	}

	public synchronized LocationInfo readServerInfo(String xml) {
		Document document = XmlUtil.loadFromString(xml);
		Element el = document.getDocumentElement();
		String id = XmlUtil.getAttribute(el, "id");

		id = LocationUtil.normalizeId(id);

		LocationInfo info = geti().get(id);
		if (info != null) {
			info.getServerInfo().readServerNode(el);
			info.apply();
		}
		else {
			ServerLocationInfo serverInfo = new ServerLocationInfo(el);
			info = new LocationInfo(serverInfo);
			geti().put(info);
		}

		return info;
	}



	public static synchronized LocationInfoCollection geti() {
		if (ourInstance == null)
			ourInstance = new LocationInfoCollection();
		return ourInstance;
	}

	/**
	 * Returns a new set of normalized keys, so changing it does not affect the registry.
	 */
	public synchronized Set cloneCollectedIds() {
		Set targetSet = new HashSet();
		Set sourceSet = myMap.keySet();
		for (Iterator it = sourceSet.iterator(); it.hasNext();) {
			String id = (String) it.next();
			id = LocationUtil.normalizeId(id);
			targetSet.add(id);
		}
		return targetSet;
	}

	public static synchronized String getDefaultId() {
		return DEFAULT_ID;
	}

	private static final String DEFAULT_ID = "5128581";
}
