/*
 * Resolves the device position through the location server to a place id, with Robolectric's
 * shadow of the system LocationManager supplying the positions. setUp points YoServer at a local
 * server and keeps the shadow; waitUntil polls while idling the main looper. The first test runs a
 * GeoLocationRequestTask directly. The second switches geolocation on in the app's
 * LocationManager, watches its home id follow a device that moves, and then switches geolocation
 * off.
 */
package yo.lib.model.location.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.server.YoServer;
import yo.stub.server.WeatherServerStandIn;

/**
 * The device location, given by Robolectric's location manager, resolved by the location server
 * (the loopback stand-in) to the nearest place of its data set.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {
	/**
	 * Ids as the server returns them, compared only after LocationUtil.normalizeId.
	 */
	private static final String PARIS = "2988507";
	private static final String BERLIN = "2950159";

	private WeatherServerStandIn myServer;
	private ShadowLocationManager myDevice;

	@Before
	public void setUp() throws Exception {
		new RsSystemContext(RuntimeEnvironment.getApplication());
		myServer = new WeatherServerStandIn(new File("stubs/server"), 0);
		YoServer.geti().setServerUrl(myServer.start());
		Context context = RuntimeEnvironment.getApplication();
		// The shadow lets the test set last known positions, provider states and simulated
		// updates, which the app reads through the real system service.
		myDevice = shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	@After
	public void tearDown() {
		myServer.stop();
	}

	private static android.location.Location fix(double latitude, double longitude) {
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Stamped with the current time, as a new reading from the device would be.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	interface Condition {
		boolean ok();
	}

	/**
	 * Up to 1000 rounds of 10 ms, idling the main looper each time; the final assert checks the
	 * condition once more and reports what on failure.
	 */
	static void waitUntil(String what, Condition c) throws Exception {
		for (int i = 0; i < 1000 && !c.ok(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, c.ok());
	}

	private static void waitForHome(final LocationManager manager, final String id) throws Exception {
		waitUntil("home " + id, new Condition() {
			public boolean ok() {
				// The home id is compared after normalizeId, the same form the id constants are
				// written in.
				return id.equals(LocationUtil.normalizeId(manager.getSafeHomeId()));
			}
		});
	}

	@Test
	public void theDeviceFixResolvesToTheNearestPlace() throws Exception {
		// Versailles
		myDevice.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix(48.80, 2.13));
		// The task uses the monitor of a new LocationManager; the only position it can get is the
		// network one set just above.
		final GeoLocationRequestTask task = new GeoLocationRequestTask(new LocationManager(RuntimeEnvironment.getApplication()).getGeoLocationMonitor());
		task.start();
		waitUntil("place found", new Condition() {
			public boolean ok() {
				return task.isFinished();
			}
		});
		assertTrue(task.isSuccess());
		assertEquals(PARIS, LocationUtil.normalizeId(task.locationInfo.getId()));
		// The resolved place carries a time zone offset of 1 hour.
		assertEquals(1f, task.locationInfo.getTimeZone(), 0.001f);
		// the place is known to the app now, a location can show it
		assertEquals(task.locationInfo, LocationInfoCollection.geti().get(PARIS));
		Location location = new Location("geo");
		location.setLocationId(PARIS);
		// Once the task has added the place to LocationInfoCollection, a new Location given that
		// id resolves to the same id.
		assertEquals(PARIS, location.getResolvedId());
	}

	@Test
	public void theHomeLocationFollowsTheDevice() throws Exception {
		// a device with network location only
		myDevice.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		myDevice.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		myDevice.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix(48.80, 2.13));
		final LocationManager manager = new LocationManager(RuntimeEnvironment.getApplication());
		manager.setGeoLocationEnabled(true);
		waitForHome(manager, PARIS);
		LocationInfo paris = manager.getGeoLocationMonitor().getLastOne();
		assertTrue(paris.isAutoDetected());

		// Potsdam: the device moved
		myDevice.simulateLocation(fix(52.40, 13.06));
		waitForHome(manager, BERLIN);

		// without geolocation the home is the user's again, the default here
		manager.setGeoLocationEnabled(false);
		// Turning geolocation off switches the home id back right away, with no wait needed.
		assertEquals("5128581", manager.getSafeHomeId());
	}
}
