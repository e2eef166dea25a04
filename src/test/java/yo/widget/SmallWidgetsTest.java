/*
 * Each test resets the options and restarts Host, then drives the mini, nano and inspector widgets
 * the way the launcher does. ShadowAppWidgetManager hands out widget ids, and the configuration
 * activity is built, given a location, and confirmed. The test then polls until the widget's
 * temperature text becomes a number. A tap is replayed by clicking the view and calling the
 * receiver named by the last recorded broadcast. After each test, finishLoads waits until no
 * current or forecast load is pending for any location.
 */
package yo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.json.JsonUtil;
import rs.lib.unit.UnitManager;

import yo.app.App;
import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.Weather;
import yo.widget.inspector.InspectorWidgetConfigurationActivity;
import yo.widget.inspector.InspectorWidgetProvider;
import yo.widget.small.MiniWidgetConfigurationActivity;
import yo.widget.small.MiniWidgetProvider;
import yo.widget.small.NanoWidgetProvider;

/**
 * The mini, nano and inspector widgets as the launcher drives them, with the stand-in's weather.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallWidgetsTest {
	/**
	 * These fields are set afresh by setUp for every test.
	 */
	private Application myApp;
	private ShadowAppWidgetManager myWidgets;
	private AppWidgetManager myManager;
	private LocationManager myLocations;
	private WidgetInfos myInfos;

	@Before
	public void setUp() {
		myApp = RuntimeEnvironment.getApplication();
		// the options singleton keeps earlier tests' widgets: start afresh
		Options.geti().clear();
		// launchException stays null only if Host started without an error.
		Host.geti().onCreate();
		assertNull(Host.geti().launchException);
		myManager = AppWidgetManager.getInstance(myApp);
		myWidgets = shadowOf(myManager);
		myLocations = Host.geti().getModel().getLocationManager();
		myInfos = Host.geti().getModel().getWidgetInfos();
	}

	/** Loads still running would report to the next test's looper. */
	@After
	public void finishLoads() throws Exception {
		// Waits for at most 1000 idle steps, and fails if a load is still pending after them.
		for (int i = 0; i < 1000 && loading(); i++) idle();
		assertFalse(loading());
	}

	/**
	 * A location counts as loading while either its "current" or its "forecast" request is
	 * running.
	 */
	private boolean loading() {
		WeatherManager m = WeatherManager.geti();
		for (Object id : myLocations.getIds())
			if (m.isLoading((String) id, "current") || m.isLoading((String) id, "forecast")) return true;
		return false;
	}

	/**
	 * The sleep lets background threads progress, and the idle runs tasks that fall due in the
	 * next 10 ms of the looper clock.
	 */
	private static void idle() throws Exception {
		Thread.sleep(10);
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	/** The launcher binds an id, the user checks a radio button (0 is home) and creates. */
	private int create(Class<? extends WidgetProvider> provider, int layout, Class<? extends Activity> configuration, int radio, boolean background) throws Exception {
		// radio is passed straight to RadioGroup.check, which takes a child view id. The tests use
		// 0 for home and 2 for the location at index 1.
		int id = myWidgets.createWidget(provider, layout);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id);
		Activity activity = Robolectric.buildActivity(configuration, intent).setup().get();
		((RadioGroup) activity.findViewById(R.id.widget_locations_radio_group)).check(radio);
		if (background) activity.findViewById(R.id.widget_background).performClick();
		activity.findViewById(R.id.create_widget_button).performClick();
		// RESULT_OK is the result that tells the launcher to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		waitForWeather(id);
		return id;
	}

	private void waitForWeather(int id) throws Exception {
		// An empty text or a single "?" means the weather has not arrived yet. Once the wait ends,
		// the text must start with an optional sign and a digit.
		for (int i = 0; i < 1000 && text(id, R.id.temperature).matches("\\??"); i++) idle();
		assertTrue(text(id, R.id.temperature).matches("[-+]?\\d.*"));
	}

	private String text(int id, int viewId) {
		return ((TextView) myWidgets.getViewFor(id).findViewById(viewId)).getText().toString();
	}

	private String name(String locationId) {
		// resolveId turns an id such as Location.ID_HOME into the concrete location id before the
		// name is looked up.
		return LocationInfoCollection.geti().get(myLocations.resolveId(locationId)).getName();
	}

	private Weather weather(int id) {
		// Reads the weather from the controller that the widget host keeps for this widget id.
		return ((WidgetController) Host.geti().getWidgetHost().idToWidgetController.get(id)).getModel().getLocation().weather.current.weather;
	}

	/** The system sends a tap's broadcast to the receiver it names (Robolectric records it). */
	private void tap(int id, int viewId) throws Exception {
		myWidgets.getViewFor(id).findViewById(viewId).performClick();
		List<Intent> sent = shadowOf(myApp).getBroadcastIntents();
		// The newest broadcast is the one sent by this click. The list is then cleared so that the
		// next tap finds only its own.
		Intent intent = sent.get(sent.size() - 1);
		shadowOf(myApp).clearBroadcastIntents();
		((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(myApp, intent);
		ShadowLooper.idleMainLooper();
	}

	private void assertOpened(String locationId) {
		// Opening the app means starting App with the action "open" and the location in the
		// locationId extra.
		Intent started = shadowOf(myApp).getNextStartedActivity();
		assertEquals(App.class.getName(), started.getComponent().getClassName());
		assertEquals("open", started.getAction());
		assertEquals(locationId, started.getStringExtra("locationId"));
	}

	/** Runs the update service the provider started, as the system would. */
	private void runUpdateService() {
		Intent intent;
		// Takes started services in start order and skips the others until it reaches the update
		// service. startCommand(0, 1) then runs that service as the first start.
		do intent = shadowOf(myApp).getNextStartedService();
		while (!WidgetProvider.UpdateService.class.getName().equals(intent.getComponent().getClassName()));
		Robolectric.buildService(WidgetProvider.UpdateService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void configuringCreatesTheWidgetShowingItsLocationsWeather() throws Exception {
		// The location at index 1, which radio 2 picks below.
		String other = (String) myLocations.getIds().get(1);
		int mini = create(MiniWidgetProvider.class, R.layout.mini_widget_layout, MiniWidgetConfigurationActivity.class, 2, true);
		WidgetInfo info = myInfos.get(mini);
		assertEquals(other, info.locationId);
		assertTrue(info.showBackground);
		assertEquals(name(other), text(mini, R.id.location_name));
		// The temperature is formatted without its unit and followed by a degree sign.
		assertEquals(UnitManager.geti().formatAspect("temperature", weather(mini).temperature.getValue(), false) + "\u00b0", text(mini, R.id.temperature));
		// Because showBackground was set, the live tile is expected to have a background.
		assertNotNull(myWidgets.getViewFor(mini).findViewById(R.id.live_tile).getBackground());

		int inspector = create(InspectorWidgetProvider.class, R.layout.inspector_widget_layout, InspectorWidgetConfigurationActivity.class, 0, false);
		assertEquals(Location.ID_HOME, myInfos.get(inspector).locationId);
		Weather w = weather(inspector);
		assertEquals(name(Location.ID_HOME), text(inspector, R.id.location_name));
		// Wind text starts either with a speed digit or with "Calm".
		assertTrue(text(inspector, R.id.wind).matches("\\d.*|Calm.*"));
		assertEquals("Pressure: " + UnitManager.geti().formatAspect("pressure", w.pressure.getValue(), true), text(inspector, R.id.pressure));
		// Humidity is stored as a fraction, so 0.63 is shown as "Humidity: 63%".
		assertEquals("Humidity: " + Math.round(w.humidity.getValue() * 100) + "%", text(inspector, R.id.humidity));
		tap(inspector, R.id.root);
		assertOpened(Location.ID_HOME);
	}

	@Test
	public void aHomeWidgetShowsTheNewHome() throws Exception {
		int mini = create(MiniWidgetProvider.class, R.layout.mini_widget_layout, MiniWidgetConfigurationActivity.class, 0, false);
		// as the organizer's result is applied when the user pressed "Set as Home" on Tokyo
		myLocations.setUserHomeId("1850147");
		// apply makes the new home take effect, and the widget bound to home is expected to follow
		// it.
		myLocations.apply();
		// Waits until the current-weather request for Tokyo exists before its temperature is read
		// from it.
		for (int i = 0; i < 1000 && WeatherManager.geti().getRequestNode("1850147", "current", false) == null; i++) idle();
		// The expected text is derived from the server's Celsius value and formatted the same way
		// the widget formats it.
		float celsius = JsonUtil.getFloat(JsonUtil.getJson(WeatherManager.geti().getRequestNode("1850147", "current", false), "temperature"), "value");
		String temperature = UnitManager.geti().formatAspect("temperature", celsius, false) + "\u00b0";
		for (int i = 0; i < 1000 && !text(mini, R.id.temperature).equals(temperature); i++) idle();
		assertEquals(temperature, text(mini, R.id.temperature));
		assertEquals("Tokyo", text(mini, R.id.location_name));
	}

	@Test
	public void updatesStartSavedWidgetsThenResizingTapsAndDeletionReachThem() throws Exception {
		// not configured yet: no controller
		int id = myWidgets.createWidget(NanoWidgetProvider.class, R.layout.nano_70_widget_layout);
		// The widget has no saved info yet, so the update service must create no controller for
		// it.
		runUpdateService();
		assertNull(Host.geti().getWidgetHost().idToWidgetController.get(id));
		// saved info, as after a restart
		myInfos.add(new WidgetInfo(id, WidgetProvider.NANO, Location.ID_HOME));
		// The system's update call at restart, followed by the service it starts.
		myWidgets.getAppWidgetProviderFor(id).onUpdate(myApp, myManager, new int[] {id});
		runUpdateService();
		waitForWeather(id);
		// one cell: no name; wider: the name
		assertNull(myWidgets.getViewFor(id).findViewById(R.id.location_name));
		Bundle options = new Bundle();
		// A minimum width of 110 is wide enough for the layout that shows the name.
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
		myManager.updateAppWidgetOptions(id, options);
		assertEquals(name(Location.ID_HOME), text(id, R.id.location_name));

		// a tap selects the location for the wallpaper, the next opens the app
		tap(id, R.id.live_tile);
		// The first tap only selects the location for the wallpaper and opens nothing.
		assertEquals(Location.ID_HOME, Host.geti().getWidgetSelectionController().getLocationId());
		assertNull(shadowOf(myApp).getNextStartedActivity());
		tap(id, R.id.live_tile);
		assertOpened(Location.ID_HOME);

		// The deleted broadcast must remove the saved info, and a tap after that opens nothing.
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, id);
		myWidgets.getAppWidgetProviderFor(id).onReceive(myApp, deleted);
		assertNull(myInfos.get(id));
		tap(id, R.id.live_tile);
		assertNull(shadowOf(myApp).getNextStartedActivity());
	}
}
