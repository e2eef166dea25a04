/*
 * Registers the built-in landscapes. Each Item pairs a landscape class with a JSON description.
 * ALL lists the items and IDS lists the matching ids in the same order. createInfo parses one
 * item's JSON into a LandscapeInfo, attaches the class, and derives the landscape's asset
 * directory from its id under a root directory the caller supplies. If the JSON fails to parse,
 * the error is logged and createInfo returns null instead of throwing.
 */
package yo.lib.landscape;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.util.RsUtil;

import yo.lib.landscape.airport.AirportLandscape;
import yo.lib.landscape.oriental.OrientalLandscape;
import yo.lib.landscape.seaside.SeasideLandscape;
import yo.lib.landscape.valley.ValleyLandscape;
import yo.lib.landscape.village.VillageLandscape;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.StubLandscape;

public class NativeLandscapes {
	
	public static final String ID_LANDSCAPE_VALLEY = "com.yowindow.valley";
	public static final String ID_LANDSCAPE_VILLAGE = "com.yowindow.village";
	public static final String ID_LANDSCAPE_SEASIDE = "com.yowindow.seaside";
	public static final String ID_LANDSCAPE_AIRPORT = "com.yowindow.airport";
	public static final String ID_LANDSCAPE_ORIENTAL = "com.yowindow.oriental";
	public static final String ID_LANDSCAPE_SKY = "com.yowindow.sky";
	
	// Stripped from a landscape id to get its directory name
	private static final String ID_PREFIX = "com.yowindow.";
	
	/**
	 * Pairs the class to instantiate for a landscape with the JSON text that
	 * LandscapeInfo.readJson consumes; both fields are public and mutable.
	 */
	public static class Item {
		public Class<?> landscapeClass;
		public String jsonText;
		
		public Item(Class<?> landscapeClass, String jsonText) {
			this.landscapeClass = landscapeClass;
			this.jsonText = jsonText;
		}
	}
	
	/**
	 * The id inside each JSON text equals one of the ID_ constants, and createInfo takes the
	 * directory name from that id. The sky entry maps to StubLandscape rather than a dedicated
	 * class.
	 */
	public static final Item[] ALL = new Item[] {
		new Item(ValleyLandscape.class,
				"{name: \"Valley\", type: \"plugin\", id: \"com.yowindow.valley\",\n" + 
				"   width: \"1280\", height: \"1280\", horizonLevel: \"1000\",\n" + 
				"\tskyLevelRange : {min: \"-1000\", max: \"800\"},\n" + 
				"\tportraitXRange: {min:\"213\", max=\"1066\"},\n" + 
				"   about: \"(C) Bluefield Studio\n" + 
				"Art: John Carter, Mark Hollis\n" + 
				"Programming: Peter Stone\"\n" + 
				"}"),
			new Item(VillageLandscape.class, 
				"{name:\"Village\", type:\"plugin\", id:\"com.yowindow.village\",\n" + 
				"   width:\"1280\", height:\"1280\", horizonLevel:\"1046\",\n" + 
				"\tskyLevelRange: {min:\"-2000\", max:\"1000\"},\n" + 
				"about:\"(C) Bluefield Studio\n" + 
				"Art: John Carter\n" + 
				"Programming: Peter Stone\"\n" + 
				"}"),
			new Item(SeasideLandscape.class,
				"{name: \"Seaside\", type: \"plugin\", id: \"com.yowindow.seaside\",\n" + 
				"    width: \"1280\", height: \"1280\", horizonLevel: \"953\",\n" + 
				"    skyLevelRange : {min: \"-2000\", max: \"1280\"},\n" + 
				"    about: \"(C) Bluefield Studio\n" + 
				"Art: Mark Hollis, John Carter\n" + 
				"Programming: Peter Stone\"\n" + 
				"}"),
			new Item(AirportLandscape.class,
				"{name: \"Airport\", type: \"plugin\", id: \"com.yowindow.airport\",\n" + 
				"   width: \"1280\", height: \"1280\", horizonLevel: \"1070\",\n" + 
				"   skyLevelRange : {min: \"0\", max: \"1280\"},\n" + 
				"   about: \"(C) Bluefield Studio\n" + 
				"Art: Anna Brooks, John Carter\n" + 
				"Programming: Peter Stone\"\n" + 
				"}"),
			new Item(OrientalLandscape.class,
				"{name: \"Pagoda\", type: \"plugin\", id: \"com.yowindow.oriental\",\n" + 
				"   width: \"1280\", height: \"1280\", horizonLevel: \"1060\",\n" + 
				"   skyLevelRange : {min: \"0\", max: \"1280\"},\n" + 
				"   about: \"(C) Bluefield Studio\n" + 
				"Art: Anna Brooks, John Carter\n" + 
				"Programming: Peter Stone\"\n" + 
				"}"),
			new Item(StubLandscape.class,
				"{name: \"Sky\", type: \"plugin\", id: \"com.yowindow.sky\",\n" + 
				"   width: \"1280\", height: \"1280\", horizonLevel: \"1060\",\n" + 
				"   skyLevelRange : {min: \"213\", max: \"1280\"},\n" + 
				"   about: \"(C) Bluefield Studio\n" + 
				"Art: John Carter\n" + 
				"Programming: Peter Stone\"\n" + 
				"}")	
	};
	
	/**
	 * Ordered to match ALL entry by entry, so index i here names the landscape described by
	 * ALL[i].
	 */
	public static String[] IDS = new String[] {
			ID_LANDSCAPE_VALLEY, 
			ID_LANDSCAPE_VILLAGE, 
			ID_LANDSCAPE_SEASIDE, 
			ID_LANDSCAPE_AIRPORT, 
			ID_LANDSCAPE_ORIENTAL, 
			ID_LANDSCAPE_SKY
	};
	
	/**
	 * Builds a LandscapeInfo for one built-in item. A "/" is always inserted between rootDir and
	 * the directory name, so rootDir is expected without a trailing slash.
	 */
	public static LandscapeInfo createInfo(String rootDir, Item item) {
		LandscapeInfo info = new LandscapeInfo();
		JSONObject result;
		try {
			result = new JSONObject(item.jsonText);
		} catch (JSONException e) {
			// The caller gets null and must handle it; nothing about the item is partially
			// applied.
			D.severe(RsUtil.formatStackTrace(e));
			return null;
		}
		// readJson runs before getId, so the id used for the directory comes from the JSON text,
		// not from the Item's class.
		info.readJson(result);
		info.setLandscapeClass(item.landscapeClass);
		String id = info.getId();
		// Example: id "com.yowindow.valley" has the 13-character prefix stripped, leaving
		// "valley".
		String dirName = id.indexOf(ID_PREFIX)!= -1? id.substring(ID_PREFIX.length()) : id;
		// With rootDir "landscapes", the valley entry gets the dir URL "landscapes/valley".
		info.setDirUrl(rootDir +"/" + dirName);
		return info;
	}
	
}
