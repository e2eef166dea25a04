/*
 * Tests, under Robolectric, how the digest in a current-weather answer decides whether a
 * location's server info held by LocationInfoCollection is fetched again, and that a half-hour
 * time zone west of Greenwich survives a JSON write and read of ServerLocationInfo. setUp creates
 * the system context and gives the weather cache a new file with an empty JSON before every test,
 * so no weather cached by an earlier test answers a load. The first test runs the load through
 * LocationWeatherTest's loadLocation, then polls with waitUntil until the asynchronous result
 * shows.
 */
package yo.lib.model.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.lib.model.weather.WeatherCache;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;

/**
 * The digest in a current-weather answer against the location's server info (the app's server
 * stand-in): another digest reloads the info, the same one does not.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDigestTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	@Before
	public void setUp() {
		// The context must exist before WeatherManager.geti() is used; the object itself is not
		// kept.
		new RsSystemContext(RuntimeEnvironment.getApplication());
		WeatherCache cache = WeatherManager.geti().getCache();
		cache.path = new File(myFolder.getRoot(), "weather.json").getAbsolutePath();
		cache.setJson(new JSONObject());
	}

	/**
	 * Puts Saint Petersburg's info as a server would give it.
	 */
	private static LocationInfo putInfo(String name, String timeZone, String digest) {
		// Builds one <l> element and has readServerInfo parse it; the first test expects a second
		// call for the same id to update the LocationInfo returned by the first call.
		return LocationInfoCollection.geti().readServerInfo("<l id=\"gn:" + LocationConstants.ID_SPB + "\" name=\"" + name
				+ "\" path=\"2017370/536203/498817\" latitude=\"59.89\" longitude=\"30.26\" e_time_zone=\"" + timeZone
				+ "\" icao_id=\"ULLI\" e_digest=\"" + digest + "\"/>");
	}

	@Test
	public void aChangedDigestReloadsTheInfoAndTheSameDigestDoesNot() throws Exception {
		// as an older server gave it: another name, time zone +4, another digest
		final LocationInfo info = putInfo("Leningrad", "4:00", "old");
		// The weather answer for this load carries a digest other than "old", so the info is
		// reloaded in the background and the name changes only later.
		final Location location = LocationWeatherTest.loadLocation(LocationConstants.ID_SPB);
		LocationWeatherTest.waitUntil("info reloaded", new LocationWeatherTest.Condition() {
			public boolean ok() {
				return "Saint Petersburg".equals(info.getName());
			}
		});
		// The reloaded zone is 3, replacing the 4 hours parsed from "4:00".
		assertEquals(3, info.getServerInfo().getTimeZone(), 0.001f);
		// The server's digest is kept so that the next step can put it back.
		String digest = info.getServerInfo().getDigest();
		assertFalse("old".equals(digest));

		// the server's digest: a forced weather load leaves the local info as it is
		putInfo("Leningrad", "4:00", digest);
		// One-element arrays let the anonymous listeners set flags that the test reads afterwards.
		final boolean[] changed = new boolean[1];
		EventListener onInfoChange = new EventListener() {
			public void onEvent(Event e) {
				changed[0] = true;
			}
		};
		info.onChange.add(onInfoChange);
		final boolean[] received = new boolean[1];
		EventListener onReceived = new EventListener() {
			public void onEvent(Event e) {
				WeatherRequest request = (WeatherRequest) ((DeltaEvent) e).delta;
				// Only a forced current request ends the wait, so a forecast answer or an earlier
				// unforced load is not taken for this reload.
				if (request.isForceUpdate() && "current".equals(request.requestId)) received[0] = true;
			}
		};
		WeatherManager.geti().onWeatherReceived.add(onReceived);
		location.weather.current.reload(true);
		LocationWeatherTest.waitUntil("weather loaded again", new LocationWeatherTest.Condition() {
			public boolean ok() {
				return received[0];
			}
		});
		// a reload from the loopback server would be back within half a second
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Both listeners are removed before asserting, so they do not stay attached to the shared
		// singletons for later tests.
		WeatherManager.geti().onWeatherReceived.remove(onReceived);
		info.onChange.remove(onInfoChange);
		assertEquals("Leningrad", info.getName());
		// No onChange fired, so the matching digest caused no reload at all, not just a reload to
		// the same values.
		assertFalse(changed[0]);
		// the info as the server has it, for later tests
		putInfo("Saint Petersburg", "3:00", digest);
	}

	@Test
	public void aHalfHourZoneWestOfGreenwichIsStoredAsTheServerGaveIt() throws Exception {
		// The zone is negative with half an hour, and the minutes take the same sign as the hours.
		ServerLocationInfo info = new ServerLocationInfo(new JSONObject("{id: '6324733', name: 'St Johns',"
				+ " latitude: '47.56', longitude: '-52.71', e_time_zone: '-3:30', icao_id: 'CYYT'}"));
		JSONObject stored = new JSONObject();
		info.writeJson(stored);
		assertEquals("-3:30", stored.getString("e_time_zone"));
		// Reading the stored JSON back parses "-3:30" as -3.5 hours.
		assertEquals(-3.5f, new ServerLocationInfo(stored).getTimeZone(), 0.001f);
	}
}
