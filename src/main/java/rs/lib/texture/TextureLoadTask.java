/*
 * Loads one image into a BaseTexture in two steps: a bitmap request task reads the file, then the
 * texture is created on the renderer's thread from the same path and source. A ManualTask added
 * first holds this composite open until that queued work has run, whether or not the load
 * succeeded.
 */
package rs.lib.texture;

import rs.lib.bitmap.BitmapRequestLoadTask;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

public class TextureLoadTask extends CompositeTask {
	PixiRenderer myRenderer;
	BaseTexture myTexture;
	String myPath;

	BitmapRequestLoadTask myBitmapTask;
	ManualTask myWaitBitmapManualTask;
	boolean myIsAssetsPath;

	
	public TextureLoadTask(PixiRenderer renderer, String path) {
		this(renderer, path, true);
	}
	
	public TextureLoadTask(PixiRenderer renderer, String path, boolean isAssetSource) {
		myRenderer = renderer;
		myPath = path;
		myIsAssetsPath = isAssetSource;

		setName("TextureLoadTask, path=" + path);
	}

	@Override
	protected void doInit() {
		myWaitBitmapManualTask = new ManualTask();
		add(myWaitBitmapManualTask);
		
		myBitmapTask = new BitmapRequestLoadTask(myPath, myIsAssetsPath);
		myBitmapTask.onFinishCallback = onBitmapLoadFinish;
		add(myBitmapTask);
	}
	
	private Task.OnFinishListener onBitmapLoadFinish = new Task.OnFinishListener() {
		public void onFinish(TaskEvent e) {
			// create the texture on the renderer's thread
			myRenderer.getThreadController().queueEvent(new Runnable() {
				@Override
				public void run() {
					// On cancellation or error myTexture stays null, but done is still called so
					// the composite can finish.
					if(!myBitmapTask.isCancelled() && myBitmapTask.getError() == null) {
						myTexture = myRenderer.createTexture(myPath, myIsAssetsPath);
						myBitmapTask.releaseBitmap();
					}
					
					myWaitBitmapManualTask.done();  
				}
			});
		}
	};

	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
		
		if(!isCancelled()) {
			if(myError != null) {
				super.doFinish(e);
			}
		}
	}

	
	// --------------------------------------------------
	// public getters
	public BaseTexture getTexture() {
		return myTexture;
	}
}
