package yo.host.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import rs.lib.json.JsonUtil;
import rs.lib.unit.UnitConverter;
import rs.lib.unit.UnitManager;

import yo.app.App;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;
import yo.stub.server.WeatherServerStandIn;

/**
 * The ongoing status-bar notification the host starts: the home location's temperature as the
 * small icon, in the unit system the user selected, opening the app; it follows its option.
 */
@RunWith(RobolectricTestRunner.class)
// by name: the test that turns the option off runs first, as earlier tests' controllers stay on the options' signal
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationControllerTest {
	/**
	 * The id the host's notification is posted under; getNotification returns null for any other
	 * id.
	 */
	private static final int NOTIFICATION_ID = 30;

	private static WeatherServerStandIn ourServer;

	private Application myApp;
	private ShadowNotificationManager myNotifications;

	/**
	 * The host reads the server address when the application starts, i.e. before each test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		ourServer = new WeatherServerStandIn(new File("stubs/server"), 0);
		System.setProperty("yo.server.url", ourServer.start());
	}

	@AfterClass
	public static void stopServer() {
		// Cleared so later test classes do not read the address of a stopped server.
		ourServer.stop();
		System.clearProperty("yo.server.url");
	}

	@Before
	public void setUp() {
		myApp = RuntimeEnvironment.getApplication();
		assertNull(Host.geti().launchException);
		myNotifications = shadowOf((NotificationManager) myApp.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * A load still running when the test ends would report to this test's main looper, which the
	 * next test no longer runs, and its request would look busy there forever: let it finish.
	 */
	@After
	public void finishLoads() throws Exception {
		// ID_HOME is an alias; the loads are tracked under the resolved id.
		final String homeId = Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME);
		waitUntil("loads finished", new Condition() {
			public boolean ok() {
				// Both the current and the forecast request must be idle.
				return !WeatherManager.geti().isLoading(homeId, "current") && !WeatherManager.geti().isLoading(homeId, "forecast");
			}
		});
	}

	interface Condition {
		boolean ok() throws Exception;
	}

	/**
	 * Runs the main looper while waiting, its clock going along: timers and retries run too.
	 */
	static void waitUntil(String what, Condition c) throws Exception {
		// The condition is checked before each pause, so one that already holds costs nothing. At
		// most 1000 × 10 ms ≈ 10 s of sleep and 10 s of looper clock.
		for (int i = 0; i < 1000 && !c.ok(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// Evaluated once more so the failure names what was awaited.
		assertTrue(what, c.ok());
	}

	private String smallIconName() {
		Notification n = myNotifications.getNotification(NOTIFICATION_ID);
		// Null while nothing is posted; otherwise the drawable's entry name, such as "t21".
		return n == null ? null : myApp.getResources().getResourceEntryName(n.getSmallIcon().getResId());
	}

	/**
	 * The icon name of the home temperature observed by the server, in the given unit.
	 */
	private static String iconName(String unit) {
		String homeId = Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME);
		// Celsius as the server reports it; callers check first that the node exists.
		float celsius = JsonUtil.getFloat(JsonUtil.getJson(WeatherManager.geti().getRequestNode(homeId, "current", false), "temperature"), "value");
		// Rounded, then named by sign: 20.6 °C gives "t21", -3 °C gives "t_3", and in "f" 20 °C
		// gives "t68". Math.round(-2.5) is -2, so -2.5 °C gives "t_2".
		int t = Math.round(UnitConverter.geti().convert("c", unit, celsius));
		return t >= 0 ? "t" + t : "t_" + -t;
	}

	private void waitForIcon(final String unit) throws Exception {
		waitUntil("notification in " + unit, new Condition() {
			public boolean ok() {
				// The node is checked first, so iconName never reads a missing request.
				return WeatherManager.geti().getRequestNode(Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME), "current", false) != null
						&& iconName(unit).equals(smallIconName());
			}
		});
	}

	@Test
	public void theNotificationShowsTheHomeTemperatureInTheSelectedUnit() throws Exception {
		UnitManager.geti().selectUnitSystem(UnitManager.SYSTEM_METRIC);
		// Makes the options change signal fire, which is what the notification follows.
		Options.geti().invalidate();
		waitForIcon("c");
		Notification n = myNotifications.getNotification(NOTIFICATION_ID);
		// Ongoing: the user cannot swipe it away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		String homeId = Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME);
		assertTrue(n.extras.getString(Notification.EXTRA_TITLE).endsWith(LocationInfoCollection.geti().get(homeId).getName()));
		// Tapping the notification opens App.
		assertEquals(App.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// the user picks US units: the options change and the notification follows
		UnitManager.geti().selectUnitSystem(UnitManager.SYSTEM_US);
		Options.geti().invalidate();
		waitForIcon("f");
	}

	@Test
	public void theNotificationShowsTheNewHome() throws Exception {
		// Metric, so the wait below compares Celsius icons.
		UnitManager.geti().selectUnitSystem(UnitManager.SYSTEM_METRIC);
		// as the organizer's result is applied when the user pressed "Set as Home" on Tokyo
		LocationManager man = Host.geti().getModel().getLocationManager();
		// Nothing reaches the notification until apply().
		man.setUserHomeId("1850147");
		man.apply();
		waitForIcon("c");
		// The title follows the new home.
		assertTrue(myNotifications.getNotification(NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE).endsWith("Tokyo"));
	}

	/**
	 * Sorts first by name ("F" before "S"), as the class's order note needs.
	 */
	@Test
	public void theNotificationFollowsItsOption() throws Exception {
		// Wait for the first post; otherwise the null check after switching off would pass without
		// proving anything.
		waitUntil("notification shown", new Condition() {
			public boolean ok() {
				return myNotifications.getNotification(NOTIFICATION_ID) != null;
			}
		});
		OptionsNotification.setTemperatureEnabled(false);
		// One idle is enough for the removal; no waiting needed.
		ShadowLooper.idleMainLooper();
		assertNull(myNotifications.getNotification(NOTIFICATION_ID));

		OptionsNotification.setTemperatureEnabled(true);
		// Showing it again needs a new post, so this one is awaited.
		waitUntil("notification shown again", new Condition() {
			public boolean ok() {
				return myNotifications.getNotification(NOTIFICATION_ID) != null;
			}
		});
	}
}
