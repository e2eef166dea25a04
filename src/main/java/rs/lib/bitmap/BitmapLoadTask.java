/*
 * Loads a bitmap on a new thread and reports it through the BitmapManager singleton. The native
 * library is loaded when the class is first used. doStart registers the task with the manager and
 * starts a LoadRunnable. onLoadFinish hands the result to the manager and finishes the task.
 */
package rs.lib.bitmap;

import android.content.res.AssetManager;

import java.nio.IntBuffer;

import rs.lib.D;
import rs.lib.task.Task;

public class BitmapLoadTask extends Task {

	private String myPath;
	private PixelBuffer myBitmap;
	boolean myIsAssetsPath;

	private LoadRunnable myLoadRunnable;
	public static boolean nativeLoad;

	static {
		System.loadLibrary("rslib");
		nativeLoad = true;
	}

	public BitmapLoadTask(String path, boolean assets) {
		myPath = path;
		myIsAssetsPath = assets;
	}

	static native void load(AssetManager assets, IntBuffer buffer, String path);

	@Override
	protected void doStart() {
		// Without the manager the task fails at once and no thread is started.
		if (BitmapManager.geti() == null) {
			errorFinish(new Exception("BitmapManager is not initialized yet"));
		} else {

			BitmapManager.geti().onLoadTaskStart(this);

			AssetManager assets = BitmapManager.geti().getContext().getAssets();
			myLoadRunnable = new LoadRunnable(this, assets, myPath);
			new Thread(myLoadRunnable).start();
		}
	}

	final void onLoadFinish(PixelBuffer bitmap, Exception error) {
		// A cancelled task frees any loaded pixels and still notifies the manager, but calls
		// neither done nor errorFinish.
		if (myIsCancelled) {
			if (bitmap != null) {
				bitmap.release();
				if (D.TRACE_TEXTURE_MANAGEMENT) {
					D.p("bitmap released " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", "
							+ (bitmap.getWidth() * bitmap.getHeight() * 4) / 1000 / 1000 + " MB, path=" + myPath);
				}
				bitmap = null;
			}
			myBitmap = bitmap;
			BitmapManager.geti().onLoadTaskFinish(this);
		} else {
			// The bitmap is stored before the manager is notified, so getBitmap returns it during
			// that callback and during done(), and null afterwards.
			myBitmap = bitmap;
			BitmapManager.geti().onLoadTaskFinish(this);

			if (bitmap == null) {
				errorFinish(error);
			} else {
				done();
				myBitmap = null;
			}
		}
	}

	public String getPath() {
		return myPath;
	}

	public boolean isAssetsPath() {
		return myIsAssetsPath;
	}

	public PixelBuffer getBitmap() {
		return myBitmap;
	}
}
