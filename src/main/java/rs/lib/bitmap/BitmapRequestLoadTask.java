package rs.lib.bitmap;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

/**
 * Gets a bitmap through BitmapManager, as one of its users: it finishes when the bitmap is
 * loaded, and its owner hands the bitmap back with releaseBitmap(). A cancelled request hands
 * it back itself.
 */
public class BitmapRequestLoadTask extends Task {

	/**
	 * Both the path and the isAssetsPath flag are passed to every BitmapManager call, so they must
	 * not change once the task has started.
	 */
	private String myPath;
	private boolean myIsAssetsPath;
	private PixelBuffer myBitmap;
	/**
	 * Not null while this request is a user of the bitmap, whether loaded or not.
	 */
	private BitmapManager myManager;
	private BitmapLoadTask myLoadTask;

	public BitmapRequestLoadTask(String path, boolean isAssetsPath) {
		myPath = path;
		myIsAssetsPath = isAssetsPath;
		setName("BitmapRequestLoadTask, path=" + path);
	}

	@Override
	protected void doStart() {
		myManager = BitmapManager.geti();
		if (myManager == null) {
			errorFinish(new Exception("BitmapManager is not initialized yet"));
			return;
		}

		// When no load task comes back, the bitmap is taken from the manager at once and the task
		// finishes without waiting.
		BitmapLoadTask loadTask = myManager.requestBitmap(myPath, myIsAssetsPath);
		if (loadTask == null) {
			myBitmap = myManager.getBitmap(myPath, myIsAssetsPath);
			done();
			return;
		}
		myLoadTask = loadTask;
		// doStart returns without finishing; onLoadTaskFinish finishes the task later.
		myLoadTask.onFinishSignal.add(onLoadTaskFinish);
	}

	private EventListener onLoadTaskFinish = new EventListener() {
		public void onEvent(Event e) {
			// The listener is detached and the field cleared before finishing, so doCancel() does
			// not detach it again.
			myLoadTask.onFinishSignal.remove(this);
			myLoadTask = null;
			onLoadFinish((BitmapLoadTask) ((TaskEvent) e).getTask());
		}
	};

	private void onLoadFinish(BitmapLoadTask task) {
		// A failed or cancelled load is no longer in the manager, so there is nothing to release.
		if (task.isCancelled()) {
			// Cleared before cancel(), so a later releaseBitmap() hands nothing back.
			myManager = null;
			cancel();
			return;
		}
		if (task.getError() != null) {
			myManager = null;
			errorFinish(task.getError());
			return;
		}
		myBitmap = task.getBitmap();
		done();
	}

	@Override
	protected void doCancel() {
		// A load still running must not call onLoadFinish after the cancel.
		if (myLoadTask != null) {
			myLoadTask.onFinishSignal.remove(onLoadTaskFinish);
			myLoadTask = null;
		}
		// The request counts as a user even before the bitmap loads, so it is handed back either
		// way.
		releaseBitmap();
	}

	/**
	 * Hands the bitmap back to BitmapManager; getBitmap() returns null afterwards. A second call
	 * does nothing.
	 */
	public void releaseBitmap() {
		myBitmap = null;
		if (myManager == null)
			return;
		myManager.releaseBitmap(myPath, myIsAssetsPath);
		myManager = null;
	}

	public PixelBuffer getBitmap() {
		return myBitmap;
	}
}
