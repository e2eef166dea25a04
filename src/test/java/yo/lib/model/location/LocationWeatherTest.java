/*
 * Loads a location's weather from a local HTTP server and checks the parsed Weather and
 * ForecastWeather values against the raw JSON answer that WeatherManager keeps per location and
 * request type. setUp points YoServer at the server's URL and gives the shared WeatherCache a file
 * in a temporary folder with empty contents, so each test starts without cached answers; tearDown
 * stops the server. Loads finish asynchronously, so waitUntil polls a condition while idling the
 * main looper. The tests cover a fresh load, a reload from the cache file with the server stopped,
 * and an error answer that is not treated as fresh.
 */
package yo.lib.model.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherCache;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.Weather;
import yo.stub.server.WeatherServerStandIn;

/**
 * A location's weather as the app loads it from the server (the loopback stand-in): current
 * weather and forecast through Location and LocationWeather, the weather cache on disk, and a load
 * the server answers with an error. The stored answer in the cache is the reference the parsed
 * values are checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationWeatherTest {

	/**
	 * TemporaryFolder gives each test a new directory, removed afterwards, to hold the cache file.
	 */
	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	private WeatherServerStandIn myServer;

	@Before
	public void setUp() throws Exception {
		new RsSystemContext(RuntimeEnvironment.getApplication());
		myServer = new WeatherServerStandIn(new File("stubs/server"), 0);
		// start() returns the base URL that every later request of YoServer goes to.
		YoServer.geti().setServerUrl(myServer.start());
		WeatherCache cache = WeatherManager.geti().getCache();
		cache.path = new File(myFolder.getRoot(), "weather.json").getAbsolutePath();
		// The cache belongs to the WeatherManager singleton, so its contents would otherwise carry
		// answers over from earlier tests.
		cache.setJson(new JSONObject());
	}

	@After
	public void tearDown() {
		myServer.stop();
	}

	interface Condition {
		boolean ok() throws Exception;
	}

	/**
	 * Polls up to 1000 times with a 10 ms sleep each, about 10 s in all, idling the main looper
	 * each round so that results posted to it are delivered. The final assert evaluates the
	 * condition once more, so a timeout fails with the message what.
	 */
	static void waitUntil(String what, Condition c) throws Exception {
		for (int i = 0; i < 1000 && !c.ok(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, c.ok());
	}

	/**
	 * setLocationId starts the loads; the location is returned only once both current weather and
	 * forecast report data, otherwise waitUntil fails.
	 */
	static Location loadLocation(String id) throws Exception {
		final Location location = new Location(id);
		location.setLocationId(id);
		waitUntil("weather of " + id, new Condition() {
			public boolean ok() {
				return location.weather.current.weather.have && location.weather.forecast.have();
			}
		});
		return location;
	}

	/**
	 * Reads the "value" attribute of the node at a slash-separated path such as "wind/speed"; text
	 * below does the same as a string.
	 */
	static float value(JSONObject node, String path) {
		return JsonUtil.getFloat(JsonUtil.getJson(node, path), "value");
	}

	static String text(JSONObject node, String path) {
		return JsonUtil.getAttribute(JsonUtil.getJson(node, path), "value");
	}

	/**
	 * The forecast interval of the stored answer that holds the GMT time.
	 */
	static JSONObject findInterval(JSONObject forecastNode, Date gmt) throws Exception {
		// The intervals of the stored answer are an array under intervals/interval.
		JSONArray intervals = JsonUtil.getJson(forecastNode, "intervals").getJSONArray("interval");
		for (int i = 0; i < intervals.length(); i++) {
			JSONObject interval = intervals.getJSONObject(i);
			Date start = TimeUtil.parseIsoDateAndTime(interval.getString("start"));
			Date finish = TimeUtil.parseIsoDateAndTime(interval.getString("finish"));
			// Start is inclusive and finish exclusive, so a time on a boundary belongs to the
			// later interval; null comes back when no interval holds gmt.
			if (!gmt.before(start) && gmt.before(finish)) return interval;
		}
		return null;
	}

	@Test
	public void currentWeatherAndForecastLoadFromTheServer() throws Exception {
		Location location = loadLocation(LocationConstants.ID_NEW_YORK);

		// The raw "current" answer for New York, as WeatherManager stored it, is the reference
		// each parsed field is compared with.
		JSONObject currentNode = WeatherManager.geti().getRequestNode(LocationConstants.ID_NEW_YORK, "current", false);
		Weather current = location.weather.current.weather;
		assertEquals("current", current.getSource());
		assertEquals("metar", current.providerId);
		assertFalse(current.isExpired());
		assertEquals(value(currentNode, "temperature"), current.temperature.getValue(), 0.001f);
		assertEquals(text(currentNode, "sky/clouds"), current.sky.clouds.getValue());
		assertEquals(JsonUtil.getAttribute(JsonUtil.getJson(currentNode, "sky/precipitation"), "mode"), current.sky.precipitation.mode);
		assertEquals(value(currentNode, "wind/speed"), current.wind.speed.getValue(), 0.001f);

		// the forecast point of a time a day and a half ahead is the interval that holds it
		ForecastWeather forecast = location.weather.forecast;
		// in the USA the forecast comes from the USA provider
		assertEquals("nws", forecast.getDataProviderId());
		// Thirty-six hours after the current GMT time: for example, 12:00 GMT now gives 00:00 GMT
		// two days later.
		Date gmt = new Date(TimeUtil.createGmt().getTime() + 36 * TimeUtil.MS_IN_HOUR);
		JSONObject interval = findInterval(WeatherManager.geti().getRequestNode(LocationConstants.ID_NEW_YORK, "forecast", false), gmt);
		ForecastPoint point = forecast.findForecastPointForGmt(gmt);
		// The point found for gmt must start exactly where the stored interval holding gmt starts.
		assertEquals(TimeUtil.parseIsoDateAndTime(interval.getString("start")), point.getStart());
		Weather w = point.getWeather();
		assertEquals(value(interval, "temperature"), w.temperature.getValue(), 0.001f);
		assertEquals(text(interval, "sky/clouds"), w.sky.clouds.getValue());
		assertEquals(JsonUtil.getAttribute(JsonUtil.getJson(interval, "sky/precipitation"), "mode"), w.sky.precipitation.mode);
		assertEquals(value(interval, "wind/speed"), w.wind.speed.getValue(), 0.001f);
		// the last interval ends ten days after the first starts
		long days = (forecast.getTimeRangeGmt().end.getTime() - forecast.getTimeRangeGmt().start.getTime()) / TimeUtil.MS_IN_DAY;
		// Integer division floors, so 10 means a range of at least 10 and less than 11 days.
		assertEquals(10, days);
	}

	@Test
	public void weatherCacheSavesAndLoads() throws Exception {
		String id = LocationConstants.ID_SPB;
		loadLocation(id);
		// The expected temperature is read from the stored answer now, before the cache contents
		// are emptied further down.
		final float temperature = value(WeatherManager.geti().getRequestNode(id, "current", false), "temperature");
		final File file = new File(WeatherManager.geti().getCache().path);
		// each change of the cache is written on a thread of its own
		waitUntil("cache saved", new Condition() {
			public boolean ok() throws Exception {
				// The file may not exist yet or may be half written; in the second case load
				// throws JSONException and polling simply goes on.
				if (!file.exists()) return false;
				JSONObject json;
				try {
					json = JsonUtil.load(file);
				} catch (org.json.JSONException e) {
					return false; // being written
				}
				// The wait ends only when both the current and the forecast node are present under
				// locations/<id>/weather in the file.
				JSONObject locations = JsonUtil.getJson(json, "locations");
				JSONObject weather = JsonUtil.getJson(JsonUtil.getJson(locations, LocationConstants.ID_SPB), "weather");
				return weather != null && weather.has("current") && weather.has("forecast");
			}
		});

		// a later start, offline: the weather comes from the file
		myServer.stop();
		WeatherCache cache = WeatherManager.geti().getCache();
		// With the in-memory contents emptied and the server stopped, only the file on disk can
		// supply the weather; load() is expected to return null here.
		cache.setJson(new JSONObject());
		assertNull(cache.load());
		final Location location = new Location("offline");
		location.setLocationId(id);
		// A single idle of the main looper must be enough, because the new location is served from
		// the loaded cache.
		ShadowLooper.idleMainLooper();
		assertTrue(location.weather.current.weather.have);
		assertEquals(temperature, location.weather.current.weather.temperature.getValue(), 0.001f);
		assertTrue(location.weather.forecast.have());
		// No pending load task means the location did not ask the stopped server for anything.
		assertNull(location.weather.getWeatherLoadTask());
	}

	@Test
	public void anUnknownLocationEndsTheLoadWithAnError() throws Exception {
		// "1" is an id the server does not know, so its answer is an error that names
		// locationNotFound.
		final WeatherLoadTask task = new WeatherLoadTask(new WeatherRequest("1", "forecast"));
		task.start();
		waitUntil("load finished", new Condition() {
			public boolean ok() {
				return task.isFinished();
			}
		});
		assertNotNull(task.getError());
		assertTrue(task.getError().getMessage(), task.getError().getMessage().contains("locationNotFound"));
		assertTrue(task.getRequest().isError());
		// The error answer is still stored under the request node, as an "error" object.
		assertNotNull(WeatherManager.geti().getRequestNode("1", "forecast", false).optJSONObject("error"));

		// an error is not kept as a fresh answer: the next load asks the server again
		final WeatherLoadTask again = new WeatherLoadTask(new WeatherRequest("1", "forecast"));
		again.start();
		// The new task is registered with WeatherManager right after start, which shows the stored
		// error did not satisfy the request.
		assertSame(again, WeatherManager.geti().findLoadTask("1", "forecast"));
		waitUntil("second load finished", new Condition() {
			public boolean ok() {
				return again.isFinished();
			}
		});
		assertNotNull(again.getError());
	}
}
