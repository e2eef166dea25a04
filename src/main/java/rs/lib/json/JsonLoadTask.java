package rs.lib.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * HTTP GET of a JSON object on a background thread; the result comes back on the thread that
 * started the task (or on the loading thread when that one has no controller).
 */
public class JsonLoadTask extends Task {
	private String myUrl;
	private JSONObject myJson;

	public JsonLoadTask(String url) {
		myUrl = url;
	}

	@Override
	protected void doStart() {
		// Taken before the new thread starts, so the result goes back to the caller's thread.
		final IThreadController thread = RsThreadManager.getCurrentThreadController();
		// A new thread for each task, so several loads can run at once and finish in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				Exception error = null;
				try {
					// Any exception, a JSON parse error included, becomes the task's error.
					json = read();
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

	/**
	 * Runs on the loading thread.
	 */
	protected JSONObject read() throws Exception {
		// Throws when the body is not a JSON object.
		return new JSONObject(load(myUrl));
	}

	private static String load(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			// Any status other than 200, such as 204 or 404, ends with an error.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + status + ", url=" + url);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			// The body is always decoded as UTF-8, whatever charset the server names.
			return out.toString("UTF-8");
		} finally {
			// Runs on errors too, so the connection is always released.
			connection.disconnect();
		}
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

	/**
	 * Null until the task has finished successfully.
	 */
	public JSONObject getJson() {
		return myJson;
	}

	/**
	 * Drops the result and the finish listeners; the task is not used after this.
	 */
	public void dispose() {
		myJson = null;
		onFinishSignal.removeAll();
	}
}
