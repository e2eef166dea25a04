package rs.lib.bitmap;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.RsSystemContext;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Decodes the image of a BitmapLoadTask on a thread of its own, then hands the pixels (or the
 * error) to the task on the thread that started it.
 */
class LoadRunnable implements Runnable {

	private BitmapLoadTask myTask;
	/**
	 * Null for a file path.
	 */
	private AssetManager myAssets;
	private String myPath;
	private IThreadController myThreadController;

	/**
	 * Called on the thread that starts the task.
	 */
	LoadRunnable(BitmapLoadTask task, AssetManager assets, String path) {
		myTask = task;
		// A null AssetManager selects the file stream in run() and in load().
		myAssets = task.isAssetsPath() ? assets : null;
		myPath = path;
		// The controller is captured here because run() is on another thread; a thread without one
		// falls back to the main thread.
		myThreadController = RsThreadManager.getCurrentThreadController();
		if (myThreadController == null) myThreadController = RsSystemContext.geti().mainThreadController;
	}

	public void run() {
		PixelBuffer bitmap = null;
		Exception error = null;
		try {
			// The buffer is allocated before the native load, so the size is read first.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice: once here for the bounds, and once inside load().
			InputStream in = myAssets != null ? myAssets.open(myPath) : new FileInputStream(myPath);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			// BitmapFactory reports -1 sizes when it cannot decode the stream.
			if (options.outWidth <= 0 || options.outHeight <= 0)
				throw new IOException("Not an image, path=" + myPath);

			bitmap = new PixelBuffer(options.outWidth, options.outHeight);
			BitmapLoadTask.load(myAssets, bitmap.getPixels(), myPath);
		} catch (Exception e) {
			error = e;
			// On failure the buffer is dropped, so the task gets either pixels or an error, never
			// both.
			if (bitmap != null) {
				bitmap.release();
				bitmap = null;
			}
		}

		final PixelBuffer result = bitmap;
		final Exception resultError = error;
		// The result is handed over on the starting thread, so the task's state is only touched
		// there.
		myThreadController.queueEvent(new Runnable() {
			public void run() {
				myTask.onLoadFinish(result, resultError);
			}
		});
	}
}
