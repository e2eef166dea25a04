package yo.lib.model.location.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import rs.lib.astro.RiseSetTime;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherCache;
import yo.lib.model.weather.WeatherManager;
import yo.stub.server.WeatherServerStandIn;

/**
 * What the app shows at a moment of a location (New York City, time zone -5:00 in the data set):
 * the current observation near now, the forecast further on; and a forecast day's temperature
 * range, sunrise and sunset (London, time zone 0:00 in the data set: a place the app itself does
 * not load, so the test's own forecast request stays in the cache). The forecast answer stored in the cache is the reference for the
 * weather values.
 *
 * Sunrise and sunset of London (51.51 N, 0.13 W) on 15 October 2024 at 0:00: 06:25:12 and
 * 17:06:18, computed once with PyEphem 4 (pressure 0, horizon -0:34, upper limb of the sun):
 * Observer(lat='51.51', lon='-0.13', pressure=0, horizon='-0:34'), next_rising/next_setting of
 * Sun() from 2024/10/15 00:00 UTC. The app's series agrees with it within half a minute; the day
 * before is 1 to 2 minutes off, hence the 1 minute tolerance.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentModelTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	private WeatherServerStandIn myServer;

	@Before
	public void setUp() throws Exception {
		new RsSystemContext(RuntimeEnvironment.getApplication());
		myServer = new WeatherServerStandIn(new File("stubs/server"), 0);
		YoServer.geti().setServerUrl(myServer.start());
		WeatherCache cache = WeatherManager.geti().getCache();
		cache.path = new File(myFolder.getRoot(), "weather.json").getAbsolutePath();
		cache.setJson(new JSONObject());
	}

	@After
	public void tearDown() {
		// debugGmt is static. It is reset so later tests see real time.
		TimeUtil.debugGmt = null;
		myServer.stop();
	}

	private static final String ID_LONDON = "2643743";

	/**
	 * The params are set before setLocationId, so the first forecast request already carries them.
	 */
	private static Location load(String id, Map forecastParams) throws Exception {
		Location location = new Location("test");
		location.weather.forecast.setRequestParams(forecastParams);
		location.setLocationId(id);
		// Up to 1000 polls 10 ms apart, with main-thread work delivered in between.
		for (int i = 0; i < 1000 && !(location.weather.current.weather.have && location.weather.forecast.have()); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("weather loaded", location.weather.current.weather.have && location.weather.forecast.have());
		return location;
	}

	/**
	 * The stored forecast intervals starting from start (inclusive) to end (exclusive), GMT.
	 */
	private static JSONArray findIntervals(String id, Date start, Date end) throws Exception {
		JSONObject node = WeatherManager.geti().getRequestNode(id, "forecast", false);
		JSONArray intervals = JsonUtil.getJson(node, "intervals").getJSONArray("interval");
		JSONArray result = new JSONArray();
		for (int i = 0; i < intervals.length(); i++) {
			Date time = TimeUtil.parseIsoDateAndTime(intervals.getJSONObject(i).getString("start"));
			if (!time.before(start) && time.before(end)) result.put(intervals.getJSONObject(i));
		}
		return result;
	}

	private static float temperature(JSONObject interval) {
		return JsonUtil.getFloat(JsonUtil.getJson(interval, "temperature"), "value");
	}

	@SuppressWarnings("deprecation")
	private static Date date(int year, int month, int day, int hour) {
		// month is 1-based here. The deprecated constructor takes years since 1900 and a 0-based
		// month: date(2024, 10, 14, 13) is new Date(124, 9, 14, 13, 0).
		return new Date(year - 1900, month - 1, day, hour, 0);
	}

	@Test
	public void nearNowTheObservationIsShownThenTheForecast() throws Exception {
		Location location = load(LocationConstants.ID_NEW_YORK, new HashMap());
		MomentModel model = new MomentModel(location, "test");
		model.apply();
		assertEquals("current", model.weather.getSource());
		assertEquals(location.weather.current.weather.temperature.getValue(), model.weather.temperature.getValue(), 0.001f);

		// within two hours of now the observation stays
		Date local = model.moment.createLocalTime();
		model.moment.setLocalTimeMs(local.getTime() + TimeUtil.MS_IN_HOUR);
		model.apply();
		assertEquals("current", model.weather.getSource());

		// over three hours on, at the start of an hour: that hour of the forecast
		local.setTime(local.getTime() + 4 * TimeUtil.MS_IN_HOUR);
		// Rounds down to the hour, e.g. 17.6 to 17.0, so the time is the start of a forecast
		// interval.
		TimeUtil.setRealHour(local, (float) Math.floor(TimeUtil.getRealHour(local)));
		model.moment.setLocalTime(local);
		model.apply();
		assertEquals("forecast", model.weather.getSource());
		assertEquals("nws", model.weather.providerId);
		// -5 is New York's time zone in the data set.
		Date gmt = TimeUtil.toGmt(TimeUtil.clone(local), -5);
		JSONObject interval = findIntervals(LocationConstants.ID_NEW_YORK, gmt, new Date(gmt.getTime() + 1)).getJSONObject(0);
		assertEquals(temperature(interval), model.weather.temperature.getValue(), 0.001f);
		assertEquals(JsonUtil.getAttribute(JsonUtil.getJson(interval, "sky/clouds"), "value"), model.weather.sky.clouds.getValue());
	}

	@Test
	public void aForecastDayHasItsForecastTemperaturesSunriseAndSunset() throws Exception {
		// now is 14 October 2024, 13:00 GMT; the forecast starts then
		TimeUtil.debugGmt = date(2024, 10, 14, 13);
		Map params = new HashMap();
		// The forecast starts at the same hour debugGmt is set to.
		params.put("start", "2024-10-14T13:00:00");
		Location location = load(ID_LONDON, params);
		MomentModel model = new MomentModel(location, "test");
		model.moment.setLocalDay(date(2024, 10, 15, 0));
		model.apply();

		// the day is shown at 15:00 local
		assertEquals("forecast", model.weather.getSource());
		JSONObject interval = findIntervals(ID_LONDON, date(2024, 10, 15, 15), date(2024, 10, 15, 16)).getJSONObject(0);
		assertEquals(temperature(interval), model.weather.temperature.getValue(), 0.001f);

		// the day's range: the hours from 00:00 to 23:00 local
		JSONArray hours = findIntervals(ID_LONDON, date(2024, 10, 15, 0), date(2024, 10, 16, 0));
		// London is at 0:00, so local hours equal GMT hours, giving 24 hourly intervals for the
		// day.
		assertEquals(24, hours.length());
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int i = 0; i < hours.length(); i++) {
			min = Math.min(min, temperature(hours.getJSONObject(i)));
			max = Math.max(max, temperature(hours.getJSONObject(i)));
		}
		// The day is applied again before its temperature range is read.
		model.day.apply();
		TemperaturePointRange range = model.day.getTemperatureRange();
		assertEquals(min, range.min.number, 0.001f);
		assertEquals(max, range.max.number, 0.001f);

		// sunrise and sunset in the location's time zone, see the figures above
		RiseSetTime sun = model.day.getSunRiseSetTime();
		// 6 * 60 + 25.2 = 385.2 minutes is 06:25:12, with 1 minute of tolerance. The set check is
		// 17 * 60 + 6.3 = 1026.3 minutes, 17:06:18.
		assertEquals(6 * 60 + 25.2, sun.getRiseRealHour() * 60, 1);
		assertEquals(17 * 60 + 6.3, sun.getSetRealHour() * 60, 1);
	}
}
