/*
 * Turns a JSON layout tree into display objects whose textures are rectangles cut from one shared
 * base texture. The constructor builds the whole tree once as the root container. Nodes flagged as
 * symbols are not built in that pass; they are stored by name so that createTextureForKey and
 * buildDobForKey can build fresh copies later. buildDob recurses through each node's "ob"
 * children, hands "image" and "movieClip" nodes to their own builders and turns every other node
 * into a container. dispose also disposes the shared base texture.
 */
package rs.lib.texture;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.util.RsUtil;

public class SpriteTree {
	private BaseTexture myBaseTexture;
	/**
	 * Raw map from symbol name to its JSON node, filled only while the constructor builds the
	 * root; a later symbol with the same name replaces the earlier one.
	 */
	private HashMap mySymbolKeyToNode;
	private DisplayObjectContainer myRoot;

	public SpriteTree(BaseTexture baseTexture, JSONObject root) {
		myBaseTexture = baseTexture;
		mySymbolKeyToNode = new HashMap();
		
		try {
			// Symbols are registered only in this first pass; if parsing throws, myRoot stays null
			// and the map holds only the symbols registered before the failure.
			myRoot = (DisplayObjectContainer)buildDob(root, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
		mySymbolKeyToNode.clear();
		mySymbolKeyToNode = null;
		
		myRoot = null;
		
		myBaseTexture.dispose();
		myBaseTexture = null;
	}


	// -----------------------------------
	// private
	
	private DisplayObject buildDob(JSONObject node, boolean registerSymbols) throws JSONException {
		// Returns null for a symbol node while registering, so callers skip it as a child; with
		// registerSymbols false, as from buildDobForKey, a symbol node and any nested symbols are
		// built like ordinary nodes.
		DisplayObjectContainer dob = null;
		
		// only build symbols on request
		if(node.has("symbol") && registerSymbols && node.getBoolean("symbol")) {

			// this is a symbol, register it but not create dob
			String key = node.getString("name");
			mySymbolKeyToNode.put(key, node);
		}
		else {
			if(node.has("type")) {
				// Typed nodes return their own leaf object here, so any "ob" children of an image
				// or movie clip node are never built.
				String nodeType = node.getString("type"); 
				
				if("image".equals(nodeType)) {
					Sprite image = buildImage(node);
					return image;
				}
				else if("movieClip".equals(nodeType)) {
					MovieClip mc = buildMovieClip(node);
					return mc;
				}
			}

			dob = new DisplayObjectContainer();
			
			dob.name = null;
			if(node.has("name"))
				dob.name = node.getString("name");
	
			// Only "x" is tested, so a node with "x" but no "y" makes getString throw a
			// JSONException.
			if(node.has("x")) {
				dob.setX(RsUtil.parseFloat(node.getString("x")));
				dob.setY(RsUtil.parseFloat(node.getString("y")));
			}
	
			if(node.has("pivotX")) {
				float pivotX = RsUtil.parseFloat(node.getString("pivotX"));
				// A pivot that parses to NaN is skipped, leaving the container's existing pivot.
				if(!Float.isNaN(pivotX))
					dob.setPivotX(pivotX);
			}
				
			if(node.has("pivotY")) {
				float pivotY = RsUtil.parseFloat(node.getString("pivotY"));
				if(!Float.isNaN(pivotY))
					dob.setPivotY(pivotY);
			}
				
			// "ob" may hold a single child object or an array of children; array children are
			// added in array order, and null results such as registered symbols are left out.
			if(node.has("ob")) {
				Object ob = node.get("ob");
				if(ob instanceof JSONObject) {
					DisplayObject childDob = buildDob((JSONObject)ob, registerSymbols);
					if(childDob != null) {
						dob.addChild(childDob);
					}
				}
				
				if(ob instanceof JSONArray) {
					JSONArray childArray = (JSONArray)ob;
					for(int i = 0, n = childArray.length(); i < n; i++) {
						DisplayObject childDob = buildDob((JSONObject)childArray.get(i), registerSymbols);
						if(childDob != null) {
							dob.addChild(childDob);
						}
					}
				}
			}
		}
		
		return dob;
	}

	/**
	 * Returns null when the node has no "region", which buildDob's caller then treats as no child.
	 */
	private Sprite buildImage(JSONObject node) throws JSONException {
		Sprite image = null;
		
		if(node == null) {
			D.severe("SpriteTree.buildImage(), node missing");
			return image;
		}
		
		if(!node.has("region")) {
			D.severe("SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped");
		}
		else {
			Texture texture = createTextureFromRegionNode(node.getJSONObject("region"));
		
			image = new Sprite(texture);
			
			image.name = null;
			if(node.has("name"))
				image.name = node.getString("name");
	
			// Unlike containers, images always require both "x" and "y".
			image.setX(RsUtil.parseFloat(node.getString("x")));
			image.setY(RsUtil.parseFloat(node.getString("y")));
	
			if(node.has("pivotX")) {
				float pivotX = RsUtil.parseFloat(node.getString("pivotX"));
				if(!Float.isNaN(pivotX))
					image.setPivotX(pivotX);
			}
				
			if(node.has("pivotY")) {
				float pivotY = RsUtil.parseFloat(node.getString("pivotY"));
				if(!Float.isNaN(pivotY))
					image.setPivotY(pivotY);
			}
		}
		
		return image;
	}

	/**
	 * The region's "x", "y", "width" and "height" give a rectangle within the base texture; each
	 * call creates a new Texture over that shared base.
	 */
	private Texture createTextureFromRegionNode(JSONObject regionNode) throws JSONException {
		float textureX = RsUtil.parseFloat(regionNode.getString("x"));
		float textureY = RsUtil.parseFloat(regionNode.getString("y"));
		float textureW = RsUtil.parseFloat(regionNode.getString("width"));
		float textureH = RsUtil.parseFloat(regionNode.getString("height"));

		Texture texture = new Texture(myBaseTexture, new Rectangle(textureX, textureY, textureW, textureH)); 
		return texture;
	}

	/**
	 * Each entry of the "region" array becomes one frame, in array order; the clip node itself
	 * must also carry "name", "x" and "y".
	 */
	private MovieClip buildMovieClip(JSONObject node) throws JSONException {
		MovieClip mc = null;

		if(node == null) {
			D.severe("SpriteTree.buildImage(), node missing");
			return mc;
		}

		ArrayList textures = new ArrayList();
		JSONArray regionArray = node.getJSONArray("region");
		JSONObject regionNode = null;
		for(int i = 0, n = regionArray.length(); i < n; i++) {
			regionNode = (JSONObject)regionArray.get(i);
			
			float textureX = RsUtil.parseFloat(regionNode.getString("x"));
			float textureY = RsUtil.parseFloat(regionNode.getString("y"));
			float textureW = RsUtil.parseFloat(regionNode.getString("width"));
			float textureH = RsUtil.parseFloat(regionNode.getString("height"));
	
			Texture texture = new Texture(myBaseTexture, new Rectangle(textureX, textureY, textureW, textureH)); 
			textures.add(texture);
		}

		mc = new MovieClip((Texture[])textures.toArray(new Texture[textures.size()]));
		mc.name = node.getString("name");
		
		mc.setX(RsUtil.parseFloat(node.getString("x")));
		mc.setY(RsUtil.parseFloat(node.getString("y")));

		// pivot is read from the last region node
		if(regionNode.has("pivotX")) {
			float pivotX = RsUtil.parseFloat(regionNode.getString("pivotX"));
			if(!Float.isNaN(pivotX))
				mc.setPivotX(pivotX);
		}
			
		if(regionNode.has("pivotY")) {
			float pivotY = RsUtil.parseFloat(regionNode.getString("pivotY"));
			if(!Float.isNaN(pivotY))
				mc.setPivotY(pivotY);
		}
		
		return mc;
	}
	

	// -----------------------------------
	// public

	public Texture createTextureForKey(String key) throws JSONException {
		// Only the symbol's own "region" is used, so a symbol without one, such as a plain
		// container, yields null, as does an unknown key.
		JSONObject node = (JSONObject)mySymbolKeyToNode.get(key);
		Texture texture;
		
		if(node == null) {
			D.severe("SpriteTree.createTextureForKey(), node not found, key=" + key);
			texture = null;
		}
		else if(!node.has("region")) {
			D.severe("SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped");
			texture = null;
		}
		else {
			texture = createTextureFromRegionNode(node.getJSONObject("region"));
		}
		
		return texture;
	}
	
	/**
	 * Builds a new display object for the symbol on each call, with nested symbols built inline
	 * because registerSymbols is false; an unknown key yields null.
	 */
	public DisplayObject buildDobForKey(String key) throws JSONException {
		JSONObject node = (JSONObject)mySymbolKeyToNode.get(key);
		DisplayObject result;
		if(node == null) { 
			D.severe("SpriteTree.buildDobForKey(), node not found, key=" + key);
			result = null;
		}
		else {
			result = buildDob(node, false);
		}
		return result;
	}


	// -----------------------------------
	// public getters
	
	public DisplayObjectContainer getRoot() {
		return myRoot;
	}

	public BaseTexture getBaseTexture() {
		return myBaseTexture;
	}
}
