package yo.lib.model.server;

import rs.lib.IndexedArray;

/**
 * The app's server: the script that answers location info and weather requests, the location
 * (search) server, and the parameters sent with every request. The base URL comes from the host
 * setting, never from the code; until it is set the URLs are null.
 */
public class YoServer {
	private static final String SCRIPT_PATH = "/cgi-bin/weather/index.pl";

	private static YoServer ourInstance;

	/**
	 * Synchronized so that callers on different threads get the same instance.
	 */
	public static synchronized YoServer geti() {
		if (ourInstance == null) {
			ourInstance = new YoServer();
		}
		return ourInstance;
	}

	/**
	 * Protocol version of the script; 2 and newer answer in the user's language.
	 */
	public int version = 2;

	/**
	 * Base URL of the location server, with no trailing slash.
	 */
	public String locationServerUrl;

	private String myServerUrl;
	private IndexedArray myParams = new IndexedArray();

	/**
	 * Sets the base URL of both servers, e.g. "http://127.0.0.1:8080"; a trailing slash is dropped.
	 */
	public void setServerUrl(String url) {
		if (url != null && url.endsWith("/")) url = url.substring(0, url.length() - 1);
		myServerUrl = url;
		// The location server shares the base URL; set locationServerUrl after this call to point
		// it elsewhere.
		locationServerUrl = url;
	}

	/**
	 * Null while no server URL is set.
	 */
	public String getServerScriptUrl() {
		return myServerUrl == null ? null : myServerUrl + SCRIPT_PATH;
	}

	/**
	 * Parameters appended to every request, in the order they were put.
	 */
	public IndexedArray getParams() {
		return myParams;
	}
}
