/*
 * Drives a started App through Robolectric. Each organizer is opened through App's view
 * controller, and the activity App started for result is built from its intent. A list row is
 * clicked, and the child's result code and intent go back through receiveResult. Checks then poll
 * until the scene shows the expected name, weather or landscape. tearDown restores the home
 * location and New York's landscape on the model's thread, so each test starts from the same
 * state.
 */
package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.json.JsonUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.options.SettingsActivity;
import yo.host.view.LandscapeOrganizerActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;
import yo.lib.ui.location.organizer.LocationOrganizerActivity;
import yo.lib.ui.location.organizer.LocationOrganizerItem;

/**
 * App's organizers and store page: the child activity is started for result and its answer goes
 * back to App the way the system hands it, against the weather server stand-in (free edition).
 */
@RunWith(RobolectricTestRunner.class)
public class AppNavigationTest {
	/**
	 * Location ids as LocationInfoCollection and the organizer key them.
	 */
	private static final String LONDON = "2643743";
	private static final String TOKYO = "1850147";
	private App myApp;
	private String myLandscape;

	@Before
	public void setUp() throws Exception {
		Options.geti().clear();
		Host.geti().onCreate();
		// A failure while starting Host is kept in launchException, so it is checked here rather
		// than surfacing in a later step.
		assertNull(Host.geti().launchException);
		// the interstitial waits for the tutorial and a few launches
		OptionsGeneral.setTutorialComplete(true);
		OptionsGeneral.setLaunchCount(3);
		myApp = StartedApp.start();
		// Saved so tearDown can restore it after tests that change it.
		myLandscape = LocationInfoCollection.geti().get(LocationConstants.ID_NEW_YORK).getLandscape();
	}

	@After
	public void tearDown() throws Exception {
		// Location and option changes are made inside StartedApp.onGl, like the model's other
		// work.
		StartedApp.onGl(myApp, new Callable<Void>() {
			public Void call() {
				LocationManager man = Host.geti().getModel().getLocationManager();
				man.setSelectedId(Location.ID_HOME);
				man.apply();
				LocationInfoCollection.geti().get(LocationConstants.ID_NEW_YORK).setLandscape(myLandscape);
				LocationInfoCollection.geti().get(LocationConstants.ID_NEW_YORK).apply();
				Options.geti().clear();
				return null;
			}
		});
	}

	@Test
	public void organizerSelectsLocationAndEverySecondChangeShowsInterstitial() throws Exception {
		choose(LONDON);
		assertShows("London");
		// the first request for an ad is skipped
		assertNull(ShadowDialog.getLatestDialog());

		choose(LocationConstants.ID_NEW_YORK);
		assertShows("New York City");
		// The second change is the one that shows the ad. It is dismissed so it does not stay open
		// into the next test.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
	}

	@Test
	public void aChosenPlaceStaysTwoMinutesInTheBackgroundThenHomeComesBack() throws Exception {
		choose(LONDON);
		assertShows("London");
		Instrumentation app = InstrumentationRegistry.getInstrumentation();
		// Receiving the result does not resume the activity, so resume is called by hand.
		app.callActivityOnResume(myApp); // back from the organizer

		app.callActivityOnPause(myApp);
		// 90 s in the background is under two minutes, so London should stay. The loop then idles
		// and sleeps for about 3 s in total to let work on other threads finish.
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		app.callActivityOnResume(myApp);
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertEquals("London", StartedApp.onGl(myApp, new Callable<String>() {
			public String call() {
				return myApp.getModel().getLocation().getInfo().getName();
			}
		}));

		app.callActivityOnPause(myApp);
		// 130 s is over two minutes, so on resume the scene returns to home, New York City.
		ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);
		app.callActivityOnResume(myApp);
		assertShows("New York City");
	}

	@Test
	public void settingHomeChangesTheSceneOfHome() throws Exception {
		// as the organizer's result is applied when the user pressed "Set as Home" on Tokyo
		LocationManager man = Host.geti().getModel().getLocationManager();
		man.setUserHomeId(TOKYO);
		man.apply();
		assertShows("Tokyo");
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				JSONObject node = WeatherManager.geti().getRequestNode(TOKYO, "current", false);
				// Both conditions must hold at once: the moment's temperature equals the value in
				// the server's "current" node for Tokyo, and the stage shows the expected
				// landscape.
				return node != null && JsonUtil.getFloat(JsonUtil.getJson(node, "temperature"), "value") == myApp.getModel().getMomentModel().weather.temperature.getValue()
						&& "com.yowindow.oriental".equals(landscapeOnStage());
			}
		}, myApp));
	}

	@Test
	public void currentLocationShowsTheDevicesPlace() throws Exception {
		ShadowLocationManager device = shadowOf((android.location.LocationManager) myApp.getSystemService(Context.LOCATION_SERVICE));
		// With GPS turned off, the network provider's last fix at 19.1, 72.9 is the only one the
		// app can read.
		device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(19.1);
		fix.setLongitude(72.9);
		fix.setTime(System.currentTimeMillis());
		device.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
		// as the organizer's result is applied when the user turned Current Location on
		LocationManager man = Host.geti().getModel().getLocationManager();
		man.setGeoLocationEnabled(true);
		man.apply();
		assertShows("Mumbai");
	}

	@Test
	public void landscapeOrganizerChangesStageLandscape() throws Exception {
		myApp.getViewController().openLandscapeOrganizer();
		IntentForResult request = shadowOf(myApp).getNextStartedActivityForResult();
		LandscapeOrganizerActivity organizer = Robolectric.buildActivity(LandscapeOrganizerActivity.class, request.intent).setup().get();
		ListView list = (ListView) organizer.findViewById(yo.app.lib.R.id.landscape_organizer_list);
		String current = landscapeOnStage();
		int position = 0;
		while (request.intent.getStringArrayListExtra("ids").get(position).equals(current)) position++;
		final String chosen = request.intent.getStringArrayListExtra("ids").get(position);
		list.performItemClick(null, position, 0);
		// Passes back the organizer's result code and intent, just as the system would deliver
		// them.
		shadowOf(myApp).receiveResult(request.intent, shadowOf(organizer).getResultCode(), shadowOf(organizer).getResultIntent());
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return chosen.equals(landscapeOnStage()) && !myApp.getViewController().getWaitScreenController().isRunning();
			}
		}, myApp));
	}

	@Test
	public void getFullVersionInSettingsOpensStorePage() {
		myApp.getViewController().openOptionsActivity();
		IntentForResult request = shadowOf(myApp).getNextStartedActivityForResult();
		// No settings activity is built; its result code is fed straight back. App's response is
		// the next started activity, a VIEW intent for the store page.
		shadowOf(myApp).receiveResult(request.intent, SettingsActivity.RESULT_GET_FULL_VERSION, null);
		Intent store = shadowOf(myApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(HostModel.getUnlimitedStorePageUrl(), store.getDataString());
	}

	/**
	 * Opens the location organizer from App and taps the row of the given location.
	 */
	private void choose(final String id) throws Exception {
		myApp.getViewController().openLocationOrganizer();
		IntentForResult request = shadowOf(myApp).getNextStartedActivityForResult();
		Activity organizer = Robolectric.buildActivity(LocationOrganizerActivity.class, request.intent).setup().get();
		ListView list = (ListView) organizer.findViewById(yo.lib.R.id.orginaizerList);
		// The rows are scanned only once the location's info is in the collection.
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return LocationInfoCollection.geti().get(id) != null;
			}
		}, myApp));
		for (int i = 0; i < list.getCount(); i++) {
			if (id.equals(((LocationOrganizerItem) list.getItemAtPosition(i)).locationId)) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		// A row click must finish the organizer, because only a finished organizer gives App its
		// result.
		assertTrue(organizer.isFinishing());
		shadowOf(myApp).receiveResult(request.intent, shadowOf(organizer).getResultCode(), shadowOf(organizer).getResultIntent());
	}

	/**
	 * Waits until the scene shows the location with the server's weather.
	 */
	private void assertShows(final String name) throws Exception {
		// awaitScene must succeed before the poll is reached, because && skips the poll otherwise.
		// The header title is then searched for a BitmapText with the name.
		assertTrue(name, StartedApp.awaitScene(myApp) && StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Location location = myApp.getModel().getLocation();
				return name.equals(location.getInfo().getName()) && myApp.getModel().getMomentModel().weather.have
						&& hasText(myApp.getView().screen.header.getTitle(), name);
			}
		}, myApp));
	}

	/**
	 * Depth-first search through nested containers, where a matching BitmapText at any depth
	 * counts.
	 */
	private static boolean hasText(DisplayObjectContainer container, String text) {
		for (Object child : container.children) {
			if (child instanceof BitmapText && text.equals(((BitmapText) child).getText())) return true;
			if (child instanceof DisplayObjectContainer && hasText((DisplayObjectContainer) child, text)) return true;
		}
		return false;
	}

	private String landscapeOnStage() {
		// Id of the landscape the stage currently shows.
		return myApp.getView().screen.yostage.getLandscape().info.getId();
	}
}
