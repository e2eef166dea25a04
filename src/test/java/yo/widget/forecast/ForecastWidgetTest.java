package yo.widget.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;

import yo.app.App;
import yo.app.lib.R;
import yo.host.Host;
import yo.host.WidgetMomentChangeEvent;
import yo.lib.model.location.Location;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.WeatherManager;
import yo.lib.ui.weather.SkyImageIdPicker;
import yo.stub.server.WeatherServerStandIn;

/**
 * The forecast widget as the launcher drives it: configured and created through its configuration
 * activity, filled from the home location's forecast served by the loopback stand-in, and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastWidgetTest {

	/**
	 * One server serves every test of the class; each test's application reads its URL from the
	 * system property.
	 */
	private static WeatherServerStandIn ourServer;

	private Application myApp;
	private ShadowAppWidgetManager myWidgets;

	/**
	 * The host reads the server address when the application starts, i.e. before each test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes a free loopback port. The data folder is relative to the working directory
		// the tests run in.
		ourServer = new WeatherServerStandIn(new File("stubs/server"), 0);
		System.setProperty("yo.server.url", ourServer.start());
	}

	@AfterClass
	public static void stopServer() {
		ourServer.stop();
		// Cleared so that later test classes in the same JVM do not reach a stopped server.
		System.clearProperty("yo.server.url");
	}

	@Before
	public void setUp() {
		myApp = RuntimeEnvironment.getApplication();
		// Fails early if the host did not launch. Otherwise the test would only wait out the whole
		// timeout for tiles that never fill.
		assertNull(Host.geti().launchException);
		myWidgets = shadowOf(AppWidgetManager.getInstance(myApp));
	}

	/**
	 * A load still running when the test ends would report to this test's main looper, which the
	 * next test no longer runs, and its request would look busy there forever: let it finish.
	 */
	@After
	public void finishLoads() throws Exception {
		// The loads are checked under the resolved id of home, not under the ID_HOME alias.
		final String homeId = Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME);
		waitUntil("loads finished", new Condition() {
			public boolean ok() {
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
		// Gives up after 1000 rounds of a 10 ms sleep and 10 ms of looper clock, about 10 s, and
		// then fails with the message.
		for (int i = 0; i < 1000 && !c.ok(); i++) {
			// The sleep gives the server and the loading threads real time to answer. The looper
			// step runs what they posted to the main thread.
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// The condition is checked once more, so the state after the last round decides.
		assertTrue(what, c.ok());
	}

	/**
	 * Adds a forecast widget: the launcher binds an id, the user confirms the configuration (home
	 * is checked), and the tiles fill once the forecast has come.
	 */
	private int createForecastWidget() throws Exception {
		final int id = myWidgets.createWidget(ForecastWidgetProvider.class, R.layout.forecast_widget_layout);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup() takes the activity through create, start and resume, so its views are laid out
		// before the click.
		Activity configuration = Robolectric.buildActivity(ForecastWidgetConfigurationActivity.class, intent).setup().get();
		// the forecast widget has no background option
		assertEquals(View.GONE, configuration.findViewById(R.id.widget_background).getVisibility());
		// Confirming must end the activity with RESULT_OK, or the launcher would drop the new
		// widget id.
		configuration.findViewById(R.id.create_widget_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
		assertTrue(configuration.isFinishing());
		waitUntil("tiles filled", new Condition() {
			public boolean ok() {
				String text = text(id, R.id.day9_temperature);
				// An empty text or "?" counts as no forecast yet.
				return text.length() > 0 && !"?".equals(text);
			}
		});
		return id;
	}

	/**
	 * A tap on a view of the widget: the system hands the broadcast the tap sends to the widget's
	 * provider (Robolectric records it but delivers no broadcast to receivers of the manifest).
	 */
	private void tap(int widgetId, int viewId) {
		myWidgets.getViewFor(widgetId).findViewById(viewId).performClick();
		// The tap's broadcast is the last one recorded. Clearing the list makes sure the next tap
		// finds its own broadcast.
		List<Intent> sent = shadowOf(myApp).getBroadcastIntents();
		Intent intent = sent.get(sent.size() - 1);
		shadowOf(myApp).clearBroadcastIntents();
		// Makes sure the tap was addressed to the provider, not to another receiver.
		assertEquals(ForecastWidgetProvider.class.getName(), intent.getComponent().getClassName());
		myWidgets.getAppWidgetProviderFor(widgetId).onReceive(myApp, intent);
		// Runs what the provider posted while handling the tap.
		ShadowLooper.idleMainLooper();
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) myWidgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private Location getLocation(int widgetId) {
		// Assumes that a forecast controller is registered for this id.
		return ((ForecastWidgetController) Host.geti().getWidgetHost().idToWidgetController.get(widgetId)).getModel().getLocation();
	}

	/**
	 * 15:00 local time of the day the given number of days after today, as GMT.
	 */
	private static Date dayGmt(Location location, int day) {
		float timeZone = location.getInfo().getTimeZone();
		Date date = TimeUtil.createLocalTime(timeZone);
		// 15:00 local time is the hour the test reads the day's forecast at.
		TimeUtil.setRealHour(date, 15);
		// Whole days are added in milliseconds, so day 9 is 9 * MS_IN_DAY after today's 15:00.
		date.setTime(date.getTime() + day * TimeUtil.MS_IN_DAY);
		return TimeUtil.toGmt(date, timeZone);
	}

	@Test
	public void configuringAndCreatingFillsTheTilesFromTheForecast() throws Exception {
		int id = createForecastWidget();
		Location location = getLocation(id);
		assertEquals(Location.ID_HOME, location.getLocationId());
		assertEquals(location.getInfo().getName(), text(id, R.id.location_name));
		// today and nine days of the ten-day forecast
		View view = myWidgets.getViewFor(id);
		// "live" is today's tile and day9 is the last one, so both ends of the strip must show.
		assertEquals(View.VISIBLE, view.findViewById(R.id.live).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.day9).getVisibility());

		ForecastWeather forecast = location.weather.forecast;
		SkyImageIdPicker picker = new SkyImageIdPicker();
		int[] temperatures = {R.id.day1_temperature, R.id.day5_temperature, R.id.day9_temperature};
		int[] icons = {R.id.day1_weather_icon, R.id.day5_weather_icon, R.id.day9_weather_icon};
		int[] days = {1, 5, 9};
		for (int i = 0; i < days.length; i++) {
			Date gmt = dayGmt(location, days[i]);
			// Formatted the way the widget formats it, with the degree sign appended.
			String expected = UnitManager.geti().formatAspect("temperature", forecast.findTemperatureForGmt(gmt), false) + "\u00b0";
			assertEquals("day " + days[i], expected, text(id, temperatures[i]));
			// the icons are consecutive drawables in the picker's order
			int icon = R.drawable.weather_icons_00 + picker.getSkyIconIndex(picker.pickForDayTime(forecast.findWeatherForGmt(gmt), false));
			ImageView iconView = (ImageView) view.findViewById(icons[i]);
			// The comparison is by the resource the drawable was created from.
			assertEquals("day " + days[i], icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
		}
		// the hourly strip and the live tile show temperatures too
		assertTrue(text(id, R.id.t0).endsWith("\u00b0"));
		assertTrue(text(id, R.id.live_temperature).endsWith("\u00b0"));
	}

	@Test
	public void aTapSelectsTheDayAndASecondTapOpensTheApp() throws Exception {
		int id = createForecastWidget();
		// A one-element array, so that the anonymous listener can store the event.
		final WidgetMomentChangeEvent[] selection = new WidgetMomentChangeEvent[1];
		Host.geti().getWidgetSelectionController().onSelectionChange.add(new EventListener() {
			public void onEvent(Event e) {
				selection[0] = (WidgetMomentChangeEvent) e;
			}
		});

		// A first tap on a tile selects that day and opens nothing.
		tap(id, R.id.day3);
		// the wallpaper is told: the widget's location at the daytime of that day
		assertNotNull(selection[0]);
		assertEquals(Location.ID_HOME, selection[0].locationId);
		// A clone, so that flooring it leaves the event's moment as it is.
		Date day = TimeUtil.clone(selection[0].moment.getLocalTime());
		TimeUtil.floorToDate(day);
		Location location = getLocation(id);
		Date expectedDay = TimeUtil.createLocalTime(location.getInfo().getTimeZone());
		TimeUtil.floorToDate(expectedDay);
		// Both dates are floored to local midnight, so the delta counts whole days: day3 is 3 days
		// after today.
		assertEquals(3, TimeUtil.getDayDelta(day, expectedDay));
		// the tile shows as selected, today no longer
		assertEquals(background(R.drawable.widget_selected_day_background), background(id, R.id.day3));
		assertEquals(background(R.drawable.widget_background), background(id, R.id.live));
		// No activity may start on the first tap.
		assertNull(shadowOf(myApp).getNextStartedActivity());

		// A second tap on the tile that is already selected opens the app at that day.
		tap(id, R.id.day3);
		Intent started = shadowOf(myApp).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(App.class.getName(), started.getComponent().getClassName());
		assertEquals("open", started.getAction());
		assertEquals(Location.ID_HOME, started.getStringExtra("locationId"));
		// The date extra must match the selected moment, formatted as an ISO date.
		assertEquals(TimeUtil.formatIsoDate(selection[0].moment.getLocalTime()), started.getStringExtra("date"));
	}

	private int background(int widgetId, int viewId) {
		// Backgrounds are compared by their fill color, not by drawable identity.
		return ((GradientDrawable) myWidgets.getViewFor(widgetId).findViewById(viewId).getBackground()).getColor().getDefaultColor();
	}

	private int background(int drawableId) {
		return ((GradientDrawable) myApp.getResources().getDrawable(drawableId, null)).getColor().getDefaultColor();
	}
}
