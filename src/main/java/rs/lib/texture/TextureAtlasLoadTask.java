/*
 * Loads a texture atlas from a PNG and a ".js" JSON file that share a base path, optionally placed
 * under a dpi subfolder. doInit puts both loads into an inner composite task. When that task
 * finishes, onMainFinish queues work on the renderer's thread that creates the base texture,
 * builds the TextureAtlas and releases the bitmap. An added ManualTask keeps this task open until
 * that work calls done. requestAtlas hands the atlas to a callback, building it on the spot if the
 * loads finished before the atlas was made.
 */
package rs.lib.texture;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.bitmap.BitmapRequestLoadTask;
import rs.lib.json.JsonDiskLoadTask;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

public class TextureAtlasLoadTask extends CompositeTask {
	public static final String FORMAT_PNG = "png";
	
	PixiRenderer myRenderer;
	
	String myPngPath;

	BitmapRequestLoadTask myBitmapTask;
	JsonDiskLoadTask myJsonTask;
	CompositeTask myMainTask;

	/**
	 * filtering, dpiId and format must be set before the task initializes; filtering and dpiId are
	 * also copied onto the created base texture.
	 */
	public int filtering = 0;
	public String dpiId = null;
	public String format = FORMAT_PNG;
	public boolean generateMipMaps = false;

	TextureAtlas myAtlas;
	private String myPath;
	private boolean myIsAssetsPath;
	
	
	public interface Callback {
		void onReady(TextureAtlas atlas);
	}

	public TextureAtlasLoadTask(PixiRenderer renderer, String path) {
		this(renderer, path, true);
	}

	public TextureAtlasLoadTask(PixiRenderer renderer, String path, boolean isAssetSource) {
		setPath(path);
		myIsAssetsPath = isAssetSource;
 
		myRenderer = renderer;
	}

	public void setPath(String path) {
		myPath = path;
		setName("TextureAtlasLoadTask, path=" + path);
	}
	
	
	@Override
	protected void doInit() {
		myPngPath = null;
		
		String path = myPath; 
		if(path != null) {
			String jsonPath;

			myMainTask = new CompositeTask();
			
			// dpiId is inserted as the last folder: with dpiId "hd", path "ui/atlas" becomes
			// "ui/hd/atlas", and "atlas" becomes "hd/atlas".
			if(dpiId != null) {
				String folder = null;
				int i = path.lastIndexOf("/");
				if(i != -1) {
					folder = path.substring(0, i);
					path = path.substring(i + 1);
				}
				path = dpiId + "/" + path;
				if(folder != null) {
					path = folder + "/" + path;
				}
			}
			
			// The format is compared by value, so an equal string built elsewhere also
			// produces an image task.
			if(FORMAT_PNG.equals(format)) {
				myPngPath = path + ".png";
			}
			
			jsonPath = path + ".js";
			
			if(myPngPath != null) {
				myBitmapTask = new BitmapRequestLoadTask(myPngPath, myIsAssetsPath);
				myMainTask.add(myBitmapTask);
			}
			
			if(jsonPath != null) {
				myJsonTask = new JsonDiskLoadTask(jsonPath);
				myMainTask.add(myJsonTask);
			}
			
			myMainTask.onFinishCallback = onMainFinish;
			add(myMainTask);
		}
	}
	
	private Task.OnFinishListener onMainFinish = new Task.OnFinishListener() {
		
		@Override
		public void onFinish(TaskEvent e) {
			// On cancellation or error the decoded bitmap is released and no atlas is built.
			if(myMainTask.isCancelled()) {
				if(myBitmapTask != null)
					myBitmapTask.releaseBitmap();
				return;
			}
			if(myMainTask.getError() != null) {
				if(myBitmapTask != null)
					myBitmapTask.releaseBitmap();
				return;
			}
			// The ManualTask is added before queueing, so this composite cannot finish until the
			// renderer thread has built the atlas and called done.
			final ManualTask task = new ManualTask();
			add(task);
			myRenderer.getThreadController().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					JSONObject json = myJsonTask.getJson();
					myAtlas = createAtlas(myPngPath, json);
					// After the atlas holds its regions the JSON is no longer needed, so its task
					// and reference are dropped.
					myMainTask.remove(myJsonTask);
					myJsonTask = null;
					myBitmapTask.releaseBitmap();
					task.done();
				}
			});
		}
	};
	
	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
	}

	/**
	 * Returns without calling the callback when no bitmap task was created; the callback gets null
	 * if the bitmap failed or the JSON was already consumed.
	 */
	private void produceAtlas(Callback callback) {
		if(myAtlas != null) {
			callback.onReady(myAtlas); 
		}
		else {
			if(myBitmapTask == null)
				return;
			
			if(!myBitmapTask.isSuccess() || myJsonTask == null) {
				callback.onReady(null);
			}
			else {
				// This path builds the atlas from the same PNG path as doInit, including dpiId.
				myAtlas = createAtlas(myPngPath, myJsonTask.getJson());
				remove(myJsonTask);
				myJsonTask = null;
				
				callback.onReady(myAtlas);
				myBitmapTask.releaseBitmap();
			}
		}
	}

	/**
	 * Returns null if the renderer yields no base texture, and onMainFinish then stores that null
	 * as the atlas.
	 */
	final TextureAtlas createAtlas(String pngPath, JSONObject json) {
		// The texture reads the PNG from where the bitmap task loaded it, assets or disk.
		BaseTexture baseTexture = myRenderer.createTexture(pngPath, myIsAssetsPath);
		if(baseTexture == null) {
			D.severe("baseTexture is null, path=" + pngPath);
			return null;
		}
		baseTexture.filtering = filtering;
		baseTexture.dpiId = dpiId;
		TextureAtlas atlas = new TextureAtlas(baseTexture, json);  
		return atlas; 
	}
	
	public void requestAtlas(Callback callback) {
		produceAtlas(callback);
	}

	public TextureAtlas getAtlas() {
		return myAtlas;
	}
	
}
