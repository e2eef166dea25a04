package rs.lib.bitmap;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import rs.lib.D;

/**
 * Shares decoded bitmaps by path. Each user requests a bitmap and releases it later; the pixels
 * are dropped when the last user releases them. Requests for a bitmap that is still loading wait
 * for the same load. Create it once; geti() returns that instance.
 *
 * Called from the main and the GL threads, so the tables are guarded by the manager's lock.
 */
public class BitmapManager {
	private static BitmapManager ourInstance;

	public static BitmapManager geti() {
		return ourInstance;
	}

	private static class Entry {
		String path;
		boolean isAssetsPath;
		/**
		 * Null while the load runs.
		 */
		PixelBuffer bitmap;
		BitmapLoadTask loadTask;
		/**
		 * Requests minus releases. The entry goes when the count reaches 0.
		 */
		int users;
	}

	private Context myContext;
	private HashMap myEntries = new HashMap();
	/**
	 * Loads that have started and not finished, including cancelled ones whose thread still runs.
	 */
	private ArrayList myRunningLoads = new ArrayList();

	public BitmapManager(Context context) {
		// A later instance replaces the one that geti() returns.
		ourInstance = this;
		myContext = context;
	}

	public Context getContext() {
		return myContext;
	}

	/**
	 * The loaded bitmap, or null when it is not loaded (yet). The user count is not changed.
	 */
	public synchronized PixelBuffer getBitmap(String path, boolean isAssetsPath) {
		Entry entry = (Entry) myEntries.get(key(path, isAssetsPath));
		return entry == null ? null : entry.bitmap;
	}

	/**
	 * Adds a user of the bitmap, to be balanced by releaseBitmap(). Starts the load when the bitmap
	 * is neither loaded nor loading. Returns the running load, or null when the bitmap is loaded.
	 */
	public synchronized BitmapLoadTask requestBitmap(String path, boolean isAssetsPath) {
		String key = key(path, isAssetsPath);
		Entry entry = (Entry) myEntries.get(key);
		if (entry == null) {
			entry = new Entry();
			entry.path = path;
			entry.isAssetsPath = isAssetsPath;
			// The entry is stored before the load starts, so a load that finishes at once finds it
			// in onLoadTaskFinish().
			entry.loadTask = new BitmapLoadTask(path, isAssetsPath);
			myEntries.put(key, entry);
			entry.loadTask.start();
		}
		entry.users++;
		// Null once loaded, because onLoadTaskFinish() clears the task.
		return entry.loadTask;
	}

	/**
	 * Removes a user. The last one frees the pixels, or cancels the load that is still running.
	 * Paths that were never requested (e.g. of textures made from a Bitmap) are skipped.
	 */
	public synchronized void releaseBitmap(String path, boolean isAssetsPath) {
		String key = key(path, isAssetsPath);
		Entry entry = (Entry) myEntries.get(key);
		if (entry == null)
			return;
		entry.users--;
		if (entry.users > 0)
			return;

		// Removed before the cancel, so the cancelled task's finish finds no entry and is ignored.
		myEntries.remove(key);
		if (entry.loadTask != null) {
			entry.loadTask.cancel();
			entry.loadTask = null;
		}
		if (entry.bitmap != null) {
			if (D.TRACE_TEXTURE_MANAGEMENT) {
				D.p("bitmap released " + entry.bitmap.getWidth() + "x" + entry.bitmap.getHeight() + ", path=" + path);
			}
			entry.bitmap.release();
			entry.bitmap = null;
		}
	}

	/**
	 * Called by the load task, possibly from its own thread.
	 */
	synchronized void onLoadTaskStart(BitmapLoadTask task) {
		myRunningLoads.add(task);
	}

	/**
	 * Called before the task reports its finish, so the requests waiting for it find the bitmap
	 * here. A failed load drops its entry, with all of its users.
	 */
	synchronized void onLoadTaskFinish(BitmapLoadTask task) {
		// Taken off the running list whether or not its result is used.
		myRunningLoads.remove(task);
		String key = key(task.getPath(), task.isAssetsPath());
		Entry entry = (Entry) myEntries.get(key);
		// A cancelled load was already dropped, and its path may be loading again.
		if (entry == null || entry.loadTask != task)
			return;
		entry.loadTask = null;
		entry.bitmap = task.getBitmap();
		if (entry.bitmap == null) {
			// The next request for this path starts a new load. A release by an earlier user then
			// finds no entry and does nothing.
			myEntries.remove(key);
		}
	}

	public synchronized void dump() {
		D.p("BitmapManager, bitmaps=" + myEntries.size() + ", running loads=" + myRunningLoads.size());
		Iterator it = myEntries.values().iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			String size = entry.bitmap == null ? "loading" : entry.bitmap.getWidth() + "x" + entry.bitmap.getHeight();
			D.p("  " + size + ", users=" + entry.users + ", path=" + entry.path + ", assets=" + entry.isAssetsPath);
		}
	}

	private static String key(String path, boolean isAssetsPath) {
		// The prefix keeps an asset and a file with the same path apart, e.g. "assets:a.png" and
		// "file:a.png".
		return (isAssetsPath ? "assets:" : "file:") + path;
	}
}
