package rs.lib.json;

import java.io.File;

import org.json.JSONObject;

import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Reads a JSON object on a background thread: an absolute path is a file on disk, any other path
 * is an asset. The result comes back on the thread that started the task (or on the loading
 * thread when that one has no controller).
 */
public class JsonDiskLoadTask extends Task {
	private String myPath;
	private JSONObject myJson;

	public JsonDiskLoadTask(String path) {
		myPath = path;
		setName("JsonDiskLoadTask, path=" + path);
	}

	@Override
	protected void doStart() {
		final IThreadController thread = RsThreadManager.getCurrentThreadController();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				Exception error = null;
				try {
					File file = new File(myPath);
					json = file.isAbsolute() ? JsonUtil.load(file) : JsonUtil.loadFromAssets(myPath);
					if (json == null) error = new Exception("empty JSON file, path=" + myPath);
				} catch (Exception e) {
					error = e;
				}
				final JSONObject finalJson = json;
				final Exception finalError = error;
				Runnable finish = new Runnable() {
					@Override
					public void run() {
						onLoadFinish(finalJson, finalError);
					}
				};
				if (thread != null) {
					thread.queueEvent(finish);
				} else {
					finish.run();
				}
			}
		}).start();
	}

	private void onLoadFinish(JSONObject json, Exception error) {
		// a cancelled task is already finished
		if (isFinished()) return;
		if (error != null) {
			errorFinish(error);
			return;
		}
		myJson = json;
		done();
	}

	public JSONObject getJson() {
		return myJson;
	}

	public String getPath() {
		return myPath;
	}
}
