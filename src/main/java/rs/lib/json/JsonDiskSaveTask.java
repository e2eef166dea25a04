package rs.lib.json;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Writes a copy of the JSON, taken at start(), to a file on a background thread. All saves share
 * one thread, so they reach the disk in the order they were started. The task finishes on the
 * thread that started it (or on the writing thread when that one has no controller).
 */
public class JsonDiskSaveTask extends Task {
	/**
	 * One daemon thread for all saves. Writes run one at a time in start order, and a pending
	 * write does not keep the process alive.
	 */
	private static ExecutorService ourExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "JsonDiskSaveTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	private String myPath;
	private JSONObject myJson;

	public JsonDiskSaveTask(String path, JSONObject json) {
		myPath = path;
		myJson = json;
		setName("JsonDiskSaveTask, path=" + path);
	}

	@Override
	protected void doStart() {
		final JSONObject json;
		try {
			// the owner may change its JSON while the copy is written
			json = new JSONObject(JsonUtil.format(myJson));
		} catch (Exception e) {
			// A JSON that cannot be formatted ends the task with an error before anything is
			// queued.
			D.severe(e);
			errorFinish(e);
			return;
		}
		// Taken on the starting thread, because the writer thread has a controller of its own or
		// none.
		final IThreadController thread = RsThreadManager.getCurrentThreadController();
		ourExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					JsonUtil.save(new File(myPath), json);
				} catch (Exception e) {
					D.severe("JsonDiskSaveTask, save error, path=" + myPath, e);
					error = e;
				}
				final Exception finalError = error;
				Runnable finish = new Runnable() {
					@Override
					public void run() {
						// A task that was cancelled or finished in the meantime is left as it is.
						if (isFinished()) return;
						if (finalError != null) {
							errorFinish(finalError);
						} else {
							done();
						}
					}
				};
				// Without a controller the task finishes on the writer thread.
				if (thread != null) {
					thread.queueEvent(finish);
				} else {
					finish.run();
				}
			}
		});
	}
}
