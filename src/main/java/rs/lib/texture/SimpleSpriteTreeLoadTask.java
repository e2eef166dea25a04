/*
 * Loads a sprite tree from two sibling files that share one base path, a PNG image and a JSON
 * layout with a ".js" extension, as child tasks of the inherited composite task. When the task
 * finishes without cancellation or error, doFinish combines the loaded base texture and JSON into
 * a SpriteTree stored in the inherited field. It then drops the references to both child tasks.
 */
package rs.lib.texture;

import org.json.JSONObject;

import rs.lib.json.JsonDiskLoadTask;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.TaskEvent;

public class SimpleSpriteTreeLoadTask extends SpriteTreeLoadTask {
	private String myPath;
	private TextureLoadTask myTextureLoadTask;
	private JsonDiskLoadTask myJsonTask;
	private boolean myIsAssetsPath;

	public SimpleSpriteTreeLoadTask (PixiRenderer renderer, String path) {
		this(renderer, path, true);
	}

	public SimpleSpriteTreeLoadTask(PixiRenderer renderer, String path, boolean isAssetsPath) {
		super(renderer);
		myPath = path;
		myIsAssetsPath = isAssetsPath;
	}

	@Override
	protected void doInit() {
		// For path "ui/menu" the children load "ui/menu.png" and "ui/menu.js".
		String pngPath = myPath + ".png";
		String jsonPath = myPath + ".js";

		myTextureLoadTask = new TextureLoadTask(myRenderer, pngPath, myIsAssetsPath);
		add(myTextureLoadTask);

		myJsonTask = new JsonDiskLoadTask(jsonPath);
		add(myJsonTask);
	}

	@Override
	public void doFinish(TaskEvent e) {
		super.doFinish(e);

		if(!isCancelled()) {
			if(myError != null) {
				super.doFinish(e);
			}
			else {
				BaseTexture baseTexture = myTextureLoadTask.getTexture();
				JSONObject json = myJsonTask.getJson();

				mySpriteTree = new SpriteTree(baseTexture, json);
		
				myTextureLoadTask = null;
				myJsonTask = null;
			}
		}
	}

	public String toString() {
		return super.toString() + ", path=" + myPath; 
	}

}
