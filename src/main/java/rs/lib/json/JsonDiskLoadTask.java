package rs.lib.json;

import java.io.File;

import org.json.JSONObject;

/**
 * Reads a JSON object on a background thread: an absolute path is a file on disk, any other path
 * is an asset. The result comes back on the thread that started the task (or on the loading
 * thread when that one has no controller).
 */
public class JsonDiskLoadTask extends JsonLoadTask {
	private String myPath;

	public JsonDiskLoadTask(String path) {
		super(path);
		myPath = path;
		setName("JsonDiskLoadTask, path=" + path);
	}

	@Override
	protected JSONObject read() throws Exception {
		File file = new File(myPath);
		// Relative paths are always asset names, so a file on disk needs an absolute path.
		JSONObject json = file.isAbsolute() ? JsonUtil.load(file) : JsonUtil.loadFromAssets(myPath);
		// A null result ends the task with an error instead of finishing with no JSON.
		if (json == null) throw new Exception("empty JSON file, path=" + myPath);
		return json;
	}

	public String getPath() {
		return myPath;
	}
}
