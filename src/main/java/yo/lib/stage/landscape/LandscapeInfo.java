package yo.lib.stage.landscape;

import org.json.JSONObject;

import rs.lib.Range;
import rs.lib.event.Signal;
import rs.lib.json.JsonData;
import rs.lib.json.JsonUtil;

/**
 * Description of a landscape, read from its JSON descriptor: id, name, land size and levels, the
 * folder of its files and, for picture landscapes, the photo and its mask. Sizes and levels are
 * -1 and ranges null when not given.
 */
public class LandscapeInfo {
	/**
	 * Dispatches a DeltaEvent with a LandscapeInfoDelta.
	 */
	public Signal onChange = new Signal();

	private String myId;
	private String myName;
	private String myUrl;
	private String myDirUrl;
	private String myPhotoPath;
	private String myMaskPath;
	private boolean myWantSky = true;
	private int myWidth = -1;
	private int myHeight = -1;
	private int myHorizonLevel = -1;
	private Range mySkyLevelRange;
	private Range myPortraitXRange;
	private Class<? extends Landscape> myLandscapeClass;
	private JsonData myOptions;

	/**
	 * Numbers may come as strings, e.g. width: "1280"; ranges are {min, max} nodes.
	 */
	public void readJson(JSONObject json) {
		// The url, folder, landscape class and options are not read here and keep their values.
		myId = JsonUtil.getAttribute(json, "id");
		myName = JsonUtil.getAttribute(json, "name");
		// Missing sizes and levels become -1.
		myWidth = JsonUtil.getInt(json, "width", -1);
		myHeight = JsonUtil.getInt(json, "height", -1);
		myHorizonLevel = JsonUtil.getInt(json, "horizonLevel", -1);
		// An absent node gives a null range.
		mySkyLevelRange = readRange(JsonUtil.getJson(json, "skyLevelRange"));
		myPortraitXRange = readRange(JsonUtil.getJson(json, "portraitXRange"));
		myPhotoPath = JsonUtil.getAttribute(json, "photo");
		myMaskPath = JsonUtil.getAttribute(json, "mask");
		// The sky is wanted unless the descriptor says otherwise.
		myWantSky = JsonUtil.getBoolean(json, "wantSky", true);
	}

	private static Range readRange(JSONObject node) {
		if (node == null) return null;
		return new Range(JsonUtil.getFloat(node, "min"), JsonUtil.getFloat(node, "max"));
	}

	public String getId() {
		return myId;
	}

	public void setId(String value) {
		myId = value;
	}

	public String getName() {
		return myName;
	}

	public void setUrl(String value) {
		myUrl = value;
	}

	/**
	 * The folder the landscape's files are read from.
	 */
	public String getDirUrl() {
		return myDirUrl;
	}

	public void setDirUrl(String value) {
		myDirUrl = value;
	}

	/**
	 * @param value file name in the landscape's folder
	 */
	public void setPhotoPath(String value) {
		myPhotoPath = value;
	}

	/**
	 * Null when the landscape has no photo.
	 */
	public String getPhotoUrl() {
		// Folder and file are joined with a slash, so the folder must be set and have no trailing
		// slash; a null folder gives a path starting with "null/".
		return myPhotoPath == null ? null : myDirUrl + "/" + myPhotoPath;
	}

	/**
	 * Null when the landscape has no mask.
	 */
	public String getMaskUrl() {
		// Joined like getPhotoUrl().
		return myMaskPath == null ? null : myDirUrl + "/" + myMaskPath;
	}

	public boolean wantSky() {
		return myWantSky;
	}

	public void setWantSky(boolean value) {
		myWantSky = value;
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}

	public int getHorizonLevel() {
		return myHorizonLevel;
	}

	public Range getSkyLevelRange() {
		return mySkyLevelRange;
	}

	/**
	 * The part of the land width that fills a portrait screen.
	 */
	public Range getPortraitXRange() {
		return myPortraitXRange;
	}

	public Class<? extends Landscape> getLandscapeClass() {
		return myLandscapeClass;
	}

	public void setLandscapeClass(Class<?> value) {
		// asSubclass() throws ClassCastException for a class that is not a Landscape, so a wrong
		// class fails here.
		myLandscapeClass = value.asSubclass(Landscape.class);
	}

	/**
	 * The landscape's own options; created on first use.
	 */
	public synchronized JsonData getOptions() {
		// Synchronized, so concurrent first calls share one JsonData.
		if (myOptions == null) myOptions = new JsonData();
		return myOptions;
	}

	@Override
	public String toString() {
		return "id=" + myId + ", url=" + myUrl + ", dirUrl=" + myDirUrl;
	}
}
