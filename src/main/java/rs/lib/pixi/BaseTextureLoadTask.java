/*
 * Obtains the pixel buffer for a path-based BaseTexture. doStart finishes at once if the texture
 * already has pixels, takes a cached bitmap from BitmapManager when one is present, and otherwise
 * runs a BitmapRequestLoadTask whose finish is handled by onBitmapLoadFinish. doCancel stops that
 * inner task.
 */
package rs.lib.pixi;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.BitmapRequestLoadTask;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

public class BaseTextureLoadTask extends Task {

	public final BaseTexture myBaseTexture;

	BitmapRequestLoadTask myBitmapRequestTask;
	public BaseTextureLoadTask(BaseTexture baseTexture) {
		super();
		myBaseTexture = baseTexture;
	}


	@Override
	protected void doStart() {
		if (D.TRACE_TEXTURE_MANAGEMENT) {
		}
		PixelBuffer pixelBuffer = myBaseTexture.getPixelBuffer();
		if (pixelBuffer != null) {
			done();
			return;
		}
		
		String path = myBaseTexture.getPath();
		boolean isAssetsPath = myBaseTexture.isAssetsPath();
		pixelBuffer = BitmapManager.geti().getBitmap(path, isAssetsPath);
		if (pixelBuffer != null) {
			// The cached buffer is registered through requestBitmap before use, matching the
			// releaseBitmap that BaseTexture sends for its path on dispose.
			BitmapManager.geti().requestBitmap(path, isAssetsPath);
			myBaseTexture.setBitmap(pixelBuffer);
			done();
			return;
		}
		
		myBitmapRequestTask = new BitmapRequestLoadTask(path, isAssetsPath);
		myBitmapRequestTask.onFinishSignal.add(onBitmapLoadFinish);
		myBitmapRequestTask.start();
	}
	
	private final EventListener onBitmapLoadFinish = new EventListener() {

		@Override
		public void onEvent(Event event) {
			myBitmapRequestTask = null;

            BitmapRequestLoadTask task = (BitmapRequestLoadTask)((TaskEvent)event).getTask();
			task.onFinishSignal.remove(this);

			// A cancelled inner request cancels this task too, so the texture is left without
			// pixels instead of finishing with an error.
			if (task.isCancelled()) {
				cancel();
				return;
			}
			
			PixelBuffer pixelBuffer = task.getBitmap();
			if (pixelBuffer == null) {
				String msg = "BaseTextureLoadTask.onBitmapLoadFinish(), bitmap missing, path=" + myBaseTexture.getPath() + ", error=" + task.getError() + ", cancelled=" + task.isCancelled() + ", finished=" + task.isFinished();
				D.severe(msg);
				errorFinish(new Exception(msg));
				return;
			}
			
			// A texture disposed during loading gets nothing; the loaded bitmap is released
			// through the request task so it is not held, and this task still completes with done.
			if (myBaseTexture.isDisposed()) {
				task.releaseBitmap();
			}
			else {
				myBaseTexture.setBitmap(pixelBuffer);
			}

			done();
		}
	};

	@Override
	protected void doCancel() {
		// Detaching the listener before cancel keeps onBitmapLoadFinish from running for the
		// cancelled request.
		if (myBitmapRequestTask != null) {
			myBitmapRequestTask.onFinishSignal.remove(onBitmapLoadFinish);
			myBitmapRequestTask.cancel();
			myBitmapRequestTask = null;
		}
	}

}
