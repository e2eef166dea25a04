/*
 * Static helpers that read one cached weather request node: its download time, whether it is
 * empty, its HTTP max-age, and the delay before the next update that follows from that age.
 */
package yo.lib.model.weather;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

public class RequestNodeAccess {
	private static final int DEFAULT_UPDATE_DELAY_SEC = 1800;
	private static final String DOWNLOAD_TIME = "downloadTime";
	private static final String MAX_AGE = "maxAge";
	private static final String HTTP_HEADERS = "httpHeaders";
	private static final int HTTP_CACHE_CAP_SEC = 65;
	
	/**
	 * An age of -1 (no max-age known) gives the 1800 s default; any other age gets 65 s added,
	 * e.g. max-age 120 gives 185 s.
	 */
	public static long getUpdateDelaySec(long httpCacheAgeSec) {
		boolean noNextUpdate = httpCacheAgeSec == -1 && httpCacheAgeSec == -1;
		return noNextUpdate ? DEFAULT_UPDATE_DELAY_SEC : HTTP_CACHE_CAP_SEC + httpCacheAgeSec;
	}
	
	/**
	 * A download time later than the current GMT is logged and replaced by the current time, so
	 * callers never get a future time; an unparsable value yields null.
	 */
	public static Date parseDownloadTimeGmt(JSONObject requestNode) {
		String downloadTime = JsonUtil.getAttribute(requestNode, DOWNLOAD_TIME);
		Date result = TimeUtil.parseIsoDateAndTime(downloadTime);
		if (result == null) return result;
		long gmt = TimeUtil.createGmt().getTime();
		long time = result.getTime();
		if (time > gmt) {
			long dt = (gmt - time) / 1000;
			D.severe("RequestNodeAccess, " + DOWNLOAD_TIME + " is in the future, delta = " + dt + "s");
			result = new Date();
		}
		return result;
	}
	
	/**
	 * Keys named "error" are ignored. The result is true while at most one other key exists, e.g.
	 * {error, a} is empty and {a, b} is not.
	 */
	public static boolean isEmpty(JSONObject requestNode) {
		int count = 0;
		@SuppressWarnings("rawtypes")
		Iterator in = requestNode.keys();
		while (in.hasNext()) {
			String key = (String)in.next();
			if ("error".equals(key)) continue;
			if (count == 1) return false;
			count++;
		}
		return true;
	}
	
	/**
	 * Returns -1 when httpHeaders is absent or unreadable, or when maxAge is missing or not an
	 * integer; the last case also logs the whole node.
	 */
	public static int getHttpCacheAgeSec(JSONObject requestNode) {
		int result = -1;
		JSONObject headers = null;
		if (requestNode.has(HTTP_HEADERS)) {
			try {
				headers = requestNode.getJSONObject(HTTP_HEADERS);
			} catch (JSONException e) {
				return result;
			}
			if (headers == null) return result;
			try {
				result = Integer.parseInt(JsonUtil.getAttribute(headers, MAX_AGE));
			}
			catch (NumberFormatException e) {
				D.severe("RequestNodeAccess.getHttpCacheAgeSec(), " + MAX_AGE + " missing");
				String s = "requestNode...\n" + requestNode.toString();
				D.p(s);
			}
		}
		return result;
	}

}
