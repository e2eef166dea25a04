/*
 * Helpers over org.json that reach nested nodes by "/"-separated paths, optionally creating
 * missing objects along the way. They read typed attributes with fallbacks instead of exceptions
 * and save or load JSON through files and assets. getChild does the path walk that getJson,
 * getArray, requestEmptyNode and deleteNode build on. Most readers log or swallow JSONException
 * and return null, NaN or a default.
 */
package rs.lib.json;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.util.PathUtil;
import rs.lib.util.RsUtil;

public class JsonUtil {
	
	// Get sub array
	public static JSONArray getArray(JSONObject json, String childPath) {
		return getArray(json, childPath, false);
	}
	
	/**
	 * When the child is a single value, it is wrapped in an array and written back under
	 * childPath. For a path containing "/" the write goes to the last segment under the nested
	 * parent node.
	 */
	public static JSONArray getArray(JSONObject json, String childPath, boolean create) {
		// With create set, a missing child becomes an empty JSONObject, which is then wrapped as a
		// one-element array.
		Object child = getChild(json, childPath, create);
		
		JSONArray array = null;
		if (child == null) {
			array = null;
		}
		else if (child instanceof JSONArray) {
			array = (JSONArray) child;
		}
		else {
			// insert single child as array
			array = new JSONArray();
			// Example: {"item":{"x":1}} with childPath "item" becomes {"item":[{"x":1}]}, and that
			// array is returned.
			array.put(child);
			try {
				int slash = childPath.lastIndexOf('/');
				if (slash != -1) {
					JSONObject parent = getJson(json, childPath.substring(0, slash));
					parent.put(childPath.substring(slash + 1), array);
				} else {
					json.put(childPath, array);
				}
			} catch (JSONException e) {
				D.severe(e);
			}
		}
		
			return array;
	}

	public static JSONObject getJson(JSONObject json, String path) {
		return getJson(json, path, false);
	}
	
	// Get json object by path
	public static JSONObject getJson(JSONObject json, String path, boolean create) {
		
		// Throws ClassCastException when the child at path exists but is not a JSONObject.
		return (JSONObject) getChild(json, path, create);
	}
	
	public static Object getChild(JSONObject json, String path) {
		return getChild(json, path, false);
	}
	
	// Get json object by path, a null path yields the json itself
	public static Object getChild(JSONObject json, String path, boolean create) {
		
		Object result = null;
		
		if (json == null) {
			result = null;
		}
		else if (path == null) {
			result = json;
		}
		else {
			try 
			{
				// Example: path "a/b/c" with create set, on an empty object, yields
				// {"a":{"b":{"c":{}}}} and returns the innermost empty object.
				if (path.indexOf("/") != -1) {
					String[] names = path.split("/");
					Object node = null;
					result = null;
					for (int i = 0; i < names.length; i++) {
						String n = names[i];
						// json is reassigned at each step, so it refers to the parent of the
						// current segment.
						node = json.has(n) ? json.get(n) : null;
						if (node == null && create) {
							node = new JSONObject();
							json.put(n, node);
						}
						if (node == null) {
							result = null;
							break;
						} else if (i != names.length - 1) {
							if (node instanceof JSONObject) {
								json = (JSONObject) node;
							} else {
								// A non-object in the middle of the path ends the walk with null,
								// even when create is set.
								D.severe("node is not JSONObject, path=" + n);
								result = null;
								break;
							}
						} else {
							result = node;
						}
					}
				}
				else {
					result = json.has(path)? json.get(path) : null;
					
					// Only a missing key is created; an existing value of any type is returned as
					// is.
					if (result == null && create) {
						result = new JSONObject();
						json.put(path, result);
					}
				}
				
			}
			catch (JSONException e)
			{
				// Any JSONException during the walk is logged and turns the result into null.
				D.severe(RsUtil.formatStackTrace(e));
				result = null;
			}
		}

		return result;
	}
	
	// Get json object by array and subbattribute/subvalue
	public static JSONObject getObjectWithAttributeValue (JSONArray array, String subattr, String subval) {
	
		JSONObject elem = null;
		// Returns the first element whose subattr string equals subval; a JSONException stops the
		// search and yields null.
		if (array == null || subval == null) {
			return null;
		}
		
		JSONObject child = null;
		for (int i = 0, n = array.length(); i < n; ++i) {
			try {
				child = (JSONObject) array.get(i);
				if (child.has(subattr) && subval.equals(child.getString(subattr))) 
				{
					elem = child;
					break;
				}
			} catch (JSONException e) {
				D.severe(e);
				break;
			}
		}
		
		return elem;
	}

	public static Boolean haveContent(JSONObject json) {
		// True when the object has at least one key.
		return json.keys().hasNext() ? true : false;
	}

	public static String getAttribute(JSONObject json, String attr) {
		return getAttribute(json, attr, null);
	}
	
	public static String getAttribute(JSONObject json, String attr, String defaultValue) {
		String result = defaultValue;

		try {
			if (json != null) {
				// getString throws for a missing key, so the default stays in place.
				result = json.getString(attr);
			}
		} catch (JSONException e) {
		}

		return result; 
	}
	
	
	// Get value as a float
	public static float getFloat(JSONObject json, String attr) {
		// With no default given, a missing attribute returns NaN.
		return getFloat(json, attr, Float.NaN);
	}

	public static float getFloat(JSONObject json, String attr, float defaultValue) {
		float result = defaultValue;

		try {
			if (json != null && json.has(attr))
				result = RsUtil.parseFloat(json.getString(attr));
		} catch (JSONException e) {
			// A JSONException yields NaN rather than defaultValue.
			result = Float.NaN;
		}

		return result; 
	}

	public static double getDouble(JSONObject json, String attr) {
		// There is no has() check here: a missing attr makes getString throw, so the result is
		// NaN. The value is parsed as a float and widened to double.
		double result = Double.NaN;

		try {
			if (json != null)
				result = RsUtil.parseFloat(json.getString(attr));
		} catch (JSONException e) {
			result = Double.NaN;
		}

		return result; 
	}

	// Get integer value, return defaultValue if value is not parsable
	public static final int getInt(JSONObject json, String attr) {
		// Missing or unparsable values fall back to -1.
		return getInt(json, attr, -1);
	}

	public static final int getInt(JSONObject json, String attr, int defaultValue) {
		String value = getAttribute(json, attr);
		int result = defaultValue;
		if (value != null) {
			// Example: "12" gives 12, while "12.5" logs a parse error and returns defaultValue.
			try { result = Integer.parseInt(value); }
			catch (NumberFormatException e) {
				D.severeStackTrace("JsonUtil.getInt(), error parsing integer: " + e.getMessage() + ", attribute=" + attr + ", value=" + value);
			}
		}
		return result;
	}

	public static boolean getBoolean(JSONObject json, String attr, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			// Returns defaultValue when json is null or when getBoolean throws, as it does for a
			// missing key.
			if (json != null)
				result = json.getBoolean(attr);
		} catch (JSONException e) {
		}

		return result; 
	}

	public static void setAttribute(JSONObject json, String attr, String value) {
		try 
		{ 
			if (json != null)
				json.put(attr, value); 
		}
		catch (JSONException e) 
		{ 
			//ignore it
		}
	}
	
	public static void setAttribute(JSONObject json, String attr, int value) {
		try 
		{ 
			if (json != null)
				json.put(attr, value); 
		}
		catch (JSONException e) 
		{ 
			//ignore it
		}
	}

	public static void setAttribute(JSONObject json, String attr, double value) {
		if (json != null) {
			// A NaN value first removes any existing entry for attr.
			if (Double.isNaN(value)) {
				json.remove(attr);
			}
			
			try 
			{ 
				json.put(attr, value); 
			}
			catch (JSONException e) 
			{ 
				//ignore it
			}
		}
	}

	public static void setAttribute(JSONObject json, String attr, boolean value) {
		try 
		{ 
			if (json != null)
				json.put(attr, value); 
		}
		catch (JSONException e) 
		{ 
			//ignore it
		}
	}

	public static void save(File file, JSONObject json) throws IOException {
    	FileOutputStream os = null;
    	PrintWriter writer = null;
    	try
    	{
    		os = new FileOutputStream(file.getPath());
    		writer = new PrintWriter(os);
    		// Writes the compact single-line form produced by format.
    		writer.write(format(json));
    		writer.close();
    		os.close();
    	}
    	finally
    	{
    		// The finally block closes both streams again, so they are released even when writing
    		// throws.
    		if (os != null)
    		{
    			try { os.close(); } catch (IOException e) { D.severe(e); }
    		}
    		if (writer != null)
    		{
    			writer.close();
    		}
    	}
    }
	

	public static JSONObject load(File file) throws IOException, JSONException {
		JSONObject json = null;
		
		try {
			FileReader reader = new FileReader(file);
			char[] fileData = new char[(int) file.length()];
			reader.read(fileData);
			String dataString = new String(fileData);
			reader.close();
			
			// A file with no content yields null instead of a parse error.
			json = "".equals(dataString) ? null : 
						new JSONObject(dataString);
			
			
		} catch (Throwable e) {
			// propagate checked exceptions without declaring them
			throw sneakyThrow(e);
		}
		
		return json;
	}


	public static JSONObject loadFromAssets(String path) throws IOException, JSONException {
		AssetManager assets = RsSystemContext.geti().getAssetManager();
		InputStream is = assets.open(path);
		int size = is.available();

		byte[] buffer = new byte[size];

		is.read(buffer);

		// Bytes are decoded as UTF-8 before parsing; a parse failure throws JSONException to the
		// caller.
		String json = new String(buffer, "UTF-8");
		JSONObject jsonObj = null;

		jsonObj = new JSONObject(json);

		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		return jsonObj;
	}

	public static String format(JSONObject json) {
		return json == null? null : json.toString();
	}
	
	public static String formatForHuman(JSONObject json) {
		String jsonStr = null;
		if (json != null) {
			try {
				// Indents nested levels by 4 spaces; a JSONException is printed and null is
				// returned.
				jsonStr = json.toString(4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonStr;
	}


	public static JSONArray toArray(Object child) {
		JSONArray arr;
		// Unlike getArray, a single value is wrapped without writing anything back.
		if (child instanceof JSONArray) {
			arr = (JSONArray) child;
		}
		else {
			arr = new JSONArray();
			arr.put(child);
		}
		
		return arr;
	}


	public static JSONObject requestEmptyNode(JSONObject json, String path) {
		// Example: if path "a/b" already holds {"x":1}, it is removed, and a fresh empty object is
		// created and returned.
		if (getChild(json, path, false) != null) {
			deleteNode(json, path);
		}
		
		return (JSONObject) getChild(json, path, true);
	}


	public static void deleteNode(JSONObject json, String path) {
		// Splits path into parent path and last segment with PathUtil, then removes that key from
		// the parent.
		String parentPath = PathUtil.getParentPath(path);
		JSONObject parent = (JSONObject) getChild(json, parentPath);
		String name = PathUtil.getLastSegment(path);
		parent.remove(name);
	}


	public static JSONObject deepClone(JSONObject json) throws JSONException {
		// Builds a new JSONObject from every top-level name of json, using the constructor that
		// copies named entries.
		return new JSONObject(json, getNames(json));
	}
	
	private static String[] getNames(JSONObject obj)
    {
        // Names come from keys() in its iteration order, and the array is sized by length(), so
        // each key fills one slot.
        final int length = obj.length();
        if (length == 0) {
            // An empty object yields no names.
            return new String[0];
        }
        final Iterator i = obj.keys();
        final String[] names = new String[length];
        int j = 0;
        while (i.hasNext()) {
            names[j] = (String)i.next();
            ++j;
        }
        return names;
    }


	public static Object get(JSONArray jsonArr, int i) {
		Object obj = null;
		try {
			// A JSONException here is printed and null is returned.
			obj = jsonArr.get(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked, so the original throwable is rethrown unchanged
		// without a throws clause. The RuntimeException return type lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}

}
