/*
 * Maps region names to rectangles in one shared base texture, read from a JSON object whose
 * "SubTexture" array lists each region's name, position and size. Lookups turn a name into a new
 * Texture or Sprite over that base texture. getNames and createTextures select regions by name
 * prefix and return them in a sorted order.
 */
package rs.lib.texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.util.RsUtil;

public class TextureAtlas {
	private BaseTexture myTexture;
	/**
	 * Raw map from region name to its Rectangle; a later entry with the same name overwrites an
	 * earlier one.
	 */
	private HashMap myRegions;

	public TextureAtlas(BaseTexture baseTexture) {
		this(baseTexture, null);
	}
	
	public TextureAtlas(BaseTexture baseTexture, JSONObject json) {
		myTexture = baseTexture;
		myRegions = new HashMap();
		if(json != null) {
			parseJson(json);
		}
	}

	public void dispose() {
	}

	
	// --------------------------------------------
	// private
	
	private void parseJson(JSONObject json) {
		try {
			// A missing "SubTexture" leaves the atlas empty, while a bad single entry is skipped
			// on its own and parsing goes on with the next one.
			JSONArray array = (JSONArray)json.get("SubTexture");
			int n = array.length();
			for(int i = 0; i < n; i++) {
				try {
					JSONObject item = (JSONObject)array.get(i);
					String name = item.getString("name");
					Rectangle rect = new Rectangle(
							RsUtil.parseInt(item.getString("x")),
							RsUtil.parseInt(item.getString("y")),
							RsUtil.parseInt(item.getString("width")),
							RsUtil.parseInt(item.getString("height"))
					);
					
					// Frame offsets are stored only when both "frameX" and "frameY" are present;
					// one alone is ignored.
					String frameWidth = null;
					if(item.has("frameX")) {
						frameWidth = item.getString("frameX");
					}
					String frameHeight = null;
					if(item.has("frameY")) {
						frameHeight = item.getString("frameY");
					}
					if(frameWidth != null && frameHeight != null) {
						rect.frameX = RsUtil.parseInt(frameWidth);
						rect.frameY = RsUtil.parseInt(frameHeight);
					}
					
					myRegions.put(name, rect);
				} catch (JSONException e) {
					D.severe("TextureAtlas.parseJson(), error, skipped");
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	// ---------------------------------------------------------
	// public
	
	public Sprite createImage(String regionName) {
		// Returns null for an unknown name; otherwise the sprite is named after its region.
		Texture texture = createTexture(regionName);
		Sprite result;
		if(texture == null) { 
			result = null;
		}
		else { 
			result = new Sprite(texture);
			result.name = regionName;
		}
		return result;
	}
	
	public Texture createTexture(String regionName) {
		Rectangle rect = (Rectangle)myRegions.get(regionName);
		if(rect == null) {
			return null;
		}

		Texture texture = new Texture(myTexture, rect); 
		return texture;  
	}
	
	public Texture[] createTextures() {
		return createTextures("");
	}

	public Texture[] createTextures(String filter) {
		return createTextures(filter, null);
	}
	
	public Texture[] createTextures(String filter, ArrayList sink) {
		// New textures are appended after anything already in sink, so the returned array starts
		// with the caller's earlier entries.
		if(sink == null)
			sink = new ArrayList();

		ArrayList names = getNames(filter);
		for(Iterator i = names.iterator(); i.hasNext();) {
			String name = (String)i.next();
			Texture texture = createTexture(name);
			sink.add(texture);
		}

		return (Texture[])sink.toArray(new Texture[0]);
	}

	public ArrayList getNames(String filter) {
		ArrayList filtered = new ArrayList();
		
		for(Iterator i = myRegions.keySet().iterator(); i.hasNext();) {
			String name = (String)i.next();
			// indexOf(...) == 0 is a prefix test: "" matches every name, and "run" matches both
			// "run_01" and "running".
			if(name.indexOf(filter) == 0)
				filtered.add(name);
		}
		
		// Names are ordered by RsUtil.extractTextureName first and by the full name on a tie, so
		// the result does not follow HashMap iteration order.
		Collections.sort(filtered, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				String name0 = RsUtil.extractTextureName((String)arg0);
				String name1 = RsUtil.extractTextureName((String)arg1);
				int result = name0.compareTo(name1);
				if(result == 0)
					result = ((String)arg0).compareTo((String)arg1);
				return result;
			}});
		return filtered;
	}
	
	
	// ---------------------------------------------------------
	// public getters
	
	public BaseTexture getTexture() {
		return myTexture;
	}

	public Rectangle getRegion(String regionName) {
		return (Rectangle)myRegions.get(regionName);
	}
}
