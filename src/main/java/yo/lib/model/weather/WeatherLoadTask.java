package yo.lib.model.weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.IndexedArray;
import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.server.YoServer;

/**
 * Downloads one weather request from the server and stores the answer in the WeatherManager
 * cache. Start it on the main thread; the download runs on a thread of its own and the task
 * finishes on the main thread, after the cache and onWeatherReceived. Unless forced, a fresh
 * cached answer from the same provider is kept and nothing is downloaded.
 */
public class WeatherLoadTask extends Task {
	/**
	 * Takes the first max-age in Cache-Control, e.g. "public, max-age=600" gives 600.
	 */
	private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

	/**
	 * False when the user is not offered a retry after a failed load.
	 */
	public boolean userCanRetryAfterError = true;

	private WeatherRequest myRequest;
	private JSONObject myJson;
	/**
	 * Connecting and each read get this limit separately, so a whole load can take longer.
	 */
	private int myTimeoutMs = 20000;
	private boolean myIsForce;

	public WeatherLoadTask(WeatherRequest request) {
		myRequest = request;
		// The flag is read once here, so later changes to the request do not reach this task; use
		// setForce.
		myIsForce = request.isForceUpdate();
		setName("WeatherLoadTask, " + request.locationId + "/" + request.requestId);
	}

	public void setTimeoutMs(int value) {
		myTimeoutMs = value;
	}

	/**
	 * Forced tasks download even when the cache holds a fresh answer.
	 */
	public void setForce(boolean value) {
		myIsForce = value;
	}

	@Override
	protected void doInit() {
		// Finishing here skips onTaskLaunch, so onNewTask is not dispatched and onTaskResult is
		// not called.
		if (!myIsForce && isCacheFresh()) {
			done();
			return;
		}
		// Registering before doStart lets findLoadTask and isLoading see the load while it
		// downloads.
		WeatherManager.geti().onTaskLaunch(this);
	}

	@Override
	protected void doStart() {
		final String url = createUrl();
		if (url == null) {
			// No download is made. The error still goes through finishWith, so the request is
			// marked failed and listeners are told.
			finishWith(null, new IOException("server url missing"));
			return;
		}
		if (D.TRACE_DOWNLOAD_URLS) D.p("WeatherLoadTask, url=" + url);
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = null;
				Exception error = null;
				try {
					// Runs off the main thread. The result is only handed over below, never
					// applied here.
					json = load(url);
				} catch (Exception e) {
					error = e;
				}
				final JSONObject finalJson = json;
				final Exception finalError = error;
				// Cache updates and signals must happen on the main thread, so the result is
				// queued there.
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					public void run() {
						finishWith(finalJson, finalError);
					}
				});
			}
		}, "WeatherLoadTask").start();
	}

	@Override
	protected void doFinish(TaskEvent e) {
		// Takes the task out of the manager's list of running loads.
		WeatherManager.geti().onTaskFinish(this);
	}

	/**
	 * The answer is cached before the task finishes, so finish listeners read the new node.
	 */
	final void finishWith(JSONObject json, Exception error) {
		// a cancelled task is already finished
		if (isFinished()) return;
		// A readable answer can still carry an error node, e.g. one sent with a non-200 status; it
		// becomes the task's error.
		if (error == null) {
			JSONObject errorNode = JsonUtil.getJson(json, "error");
			if (errorNode != null) {
				error = new Exception("id=" + JsonUtil.getAttribute(errorNode, "id") + ", " + JsonUtil.getAttribute(errorNode, "$t"));
			}
		}
		// The JSON of a failed load is dropped, so getJson stays null.
		myJson = error == null ? json : null;
		myError = error;
		WeatherManager.geti().onTaskResult(this);
		if (error != null) errorFinish(error);
		else done();
	}

	/**
	 * True when the cached node came from the same provider without error and is not yet due for
	 * an update.
	 */
	private boolean isCacheFresh() {
		JSONObject node = WeatherManager.geti().getRequestNode(myRequest.locationId, myRequest.requestId, false);
		// A cached error never counts as fresh, so a failed request is loaded again.
		if (node == null || node.has("error")) return false;
		// After a provider change the cached node is stale, whatever its age.
		if (!RsUtil.equal(JsonUtil.getAttribute(node, "providerId"), myRequest.providerId)) return false;
		Date downloadTime = RequestNodeAccess.parseDownloadTimeGmt(node);
		// Without a download time the age is unknown, so the request is loaded again.
		if (downloadTime == null) return false;
		// e.g. with an update delay of 600 s, a node downloaded 300 s ago is still fresh.
		long delayMs = RequestNodeAccess.getUpdateDelaySec(RequestNodeAccess.getHttpCacheAgeSec(node)) * 1000;
		return TimeUtil.createGmt().getTime() < downloadTime.getTime() + delayMs;
	}

	/**
	 * script?request=current|forecast&location=…&provider=…, then the request and server
	 * parameters and the language. Null when no server is set.
	 */
	private String createUrl() {
		YoServer server = YoServer.geti();
		String script = server.getServerScriptUrl();
		if (script == null) return null;
		WeatherManager manager = WeatherManager.geti();
		// Only "current" resolves the current provider. Any other request id is resolved as a
		// forecast.
		String providerId = "current".equals(myRequest.requestId)
				? manager.resolveCurrentProviderId(myRequest.providerId)
				: manager.resolveForecastProviderId(myRequest.locationId, myRequest.providerId);
		StringBuilder out = new StringBuilder(script);
		out.append("?request=").append(encode(myRequest.requestId));
		out.append("&location=").append(encode(myRequest.locationId));
		// The provider parameter is left out when no provider resolves.
		if (providerId != null) out.append("&provider=").append(encode(providerId));
		// Request parameters come before server parameters. A name present in both is sent twice.
		for (Iterator it = myRequest.params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// "" + turns a null key or value into the text "null".
			out.append("&").append(encode("" + entry.getKey())).append("=").append(encode("" + entry.getValue()));
		}
		IndexedArray params = server.getParams();
		for (Object key : params.getKeys()) {
			out.append("&").append(encode("" + key)).append("=").append(encode("" + params.getItem(key)));
		}
		// The version is always sent. The language is sent only when the locale gives one.
		out.append("&version=").append(server.version);
		String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
		if (lang != null) out.append("&lang=").append(encode(lang));
		return out.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	/**
	 * The body of an error answer is read too, for its error node. The HTTP cache age is kept in
	 * "httpHeaders/maxAge", from Cache-Control, else from the answer's "nextUpdateSec".
	 */
	private JSONObject load(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(myTimeoutMs);
		connection.setReadTimeout(myTimeoutMs);
		try {
			int status = connection.getResponseCode();
			// getInputStream throws for 4xx and 5xx, so error answers are read from the error
			// stream. The error stream may be null.
			InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (is == null) throw new IOException("HTTP status " + status + ", url=" + url);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			JSONObject json;
			try {
				// The body is decoded as UTF-8, whatever charset the response declares.
				json = new JSONObject(out.toString("UTF-8"));
			} catch (Exception e) {
				throw new IOException("HTTP status " + status + ", unreadable answer, url=" + url);
			}
			// A non-200 answer is kept only when it has an error node, which finishWith turns into
			// the task's error.
			if (status != HttpURLConnection.HTTP_OK && !json.has("error")) {
				throw new IOException("HTTP status " + status + ", url=" + url);
			}
			// -1 when neither the answer nor Cache-Control gives an age.
			String maxAge = JsonUtil.getAttribute(json, "nextUpdateSec", "-1");
			String cacheControl = connection.getHeaderField("Cache-Control");
			Matcher m = cacheControl == null ? null : MAX_AGE.matcher(cacheControl);
			// Cache-Control wins over nextUpdateSec.
			if (m != null && m.find()) maxAge = m.group(1);
			JSONObject headers = new JSONObject();
			headers.put("maxAge", maxAge);
			json.put("httpHeaders", headers);
			return json;
		} finally {
			// Runs on every path, including unreadable answers.
			connection.disconnect();
		}
	}

	public WeatherRequest getRequest() {
		return myRequest;
	}

	/**
	 * The server's answer; null until the task has finished without error.
	 */
	public JSONObject getJson() {
		return myJson;
	}
}
