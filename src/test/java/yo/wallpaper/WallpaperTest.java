/*
 * Runs the live wallpaper engine under Robolectric and checks that its model and GL-drawn stage
 * follow several inputs: the home location and its landscape, a widget's selection, the settings
 * screen, accelerometer tilt and a touch. setUp registers an accelerometer, starts the engine and
 * waits for its scene. tearDown hides and destroys the engine and drops the "wallpaper" options
 * node. Tests change shared singletons (Host, Options, LocationInfoCollection, LocationManager),
 * then poll through await, because the engine's state changes later than the call that causes it.
 * Tests that set home's landscape clear it in finally blocks so later tests are not affected.
 */
package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.preference.PreferenceFragment;
import android.view.MotionEvent;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import rs.lib.display.DisplayUtil;
import rs.lib.json.JsonUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.ui.options.SoundPreference;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;
import yo.lib.ui.inspector.phone.PhoneInspector;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.ui.options.WallpaperSettingsActivity;
import yo.wallpaper.view.WallpaperWidgetsOfferBox;
import yo.wallpaper.view.WidgetsOfferActivity;

/**
 * The live wallpaper as the system runs it on the home screen, drawn by the GL thread stand-in,
 * with the weather of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Created in setUp and destroyed in tearDown, so no test shares an engine with another; each
	 * test reads its model and view.
	 */
	private Wallpaper.Engine myEngine;

	@Before
	public void setUp() throws Exception {
		// Registered before the engine is started, so an accelerometer already exists when the
		// engine looks one up; the tilt test sends its events to this sensor's listeners.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		myEngine = RunWallpaper.startEngine();
		// A false result fails the test in setup, before its own body runs.
		assertTrue("scene shown", RunWallpaper.awaitScene(myEngine));
	}

	/**
	 * The options are saved: the next test starts from the defaults.
	 */
	@After
	public void tearDown() {
		// Hidden before it is destroyed, the same order the system would follow.
		myEngine.onVisibilityChanged(false);
		myEngine.onDestroy();
		// Only the "wallpaper" node of the shared options is removed; invalidate and apply then
		// publish that change, the same pair the retry test uses.
		Options.geti().getJson().remove("wallpaper");
		Options.geti().invalidate();
		Options.geti().apply();
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Turns RunWallpaper.waitUntil's result into an assertion whose message is what; the condition
	 * is evaluated against myEngine.
	 */
	private void await(String what, Callable<Boolean> condition) throws Exception {
		assertTrue(what, RunWallpaper.waitUntil(myEngine, condition));
	}

	/**
	 * Depth-first, preorder search that returns the first visible instance of cls, or null when
	 * none is found, including for an empty container. An invisible match is skipped, but its
	 * children are still searched when it is a container. Ancestors' visibility is not checked, so
	 * a visible match inside a hidden container is still found.
	 */
	private static <T> T find(DisplayObjectContainer container, Class<T> cls) {
		for (Object child : container.children) {
			if (cls.isInstance(child) && ((DisplayObject) child).isVisible()) return cls.cast(child);
			T found = child instanceof DisplayObjectContainer ? find((DisplayObjectContainer) child, cls) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void showsTheHomeLocationsSceneAndWeatherLive() throws Exception {
		Location location = myEngine.getModel().getLocation();
		assertEquals(Location.ID_HOME, location.getLocationId());
		assertTrue(myEngine.getModel().getMomentModel().moment.isLive());
		// A zero delta means the moment model must carry exactly the temperature of the location's
		// current weather.
		assertEquals(location.weather.current.weather.temperature.getValue(),
				myEngine.getModel().getMomentModel().weather.temperature.getValue(), 0);
		assertEquals(Host.geti().getModel().getResolvedLandscapeStringForLocationId(Location.ID_HOME),
				myEngine.getView().screen.yostage.getLandscape().info.getId());
	}

	/**
	 * Shown before its scene was started, with parallax on (the default): a tilt moves the landscape.
	 */
	@Test
	public void aTiltOnTheFirstShowMovesTheLandscape() throws Exception {
		// x of the landscape's parallax projection for 1000; it moves when the engine applies a
		// tilt.
		final Callable<Float> shift = new Callable<Float>() {
			public Float call() {
				return myEngine.getView().screen.yostage.getLandscape().projectParallax(1000).x;
			}
		};
		// Read on the GL thread through onGl, giving the value before any tilt.
		final float rest = RunWallpaper.onGl(myEngine, shift);
		// Runs pending main-looper work first, so anything the first show posted has run before
		// the sensor events arrive.
		ShadowLooper.idleMainLooper();
		Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Three identical readings, each stamped with the current elapsed-realtime nanos: 0.4 on x
		// and 0.3 on y against 9.8 on z, a small tilt from flat.
		for (int i = 0; i < 3; i++) {
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0.4f, 0.3f, 9.8f})
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		await("the landscape moved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The value must differ from rest by more than one unit, so a tiny change does not
				// count as a move.
				return Math.abs(shift.call() - rest) > 1;
			}
		});
	}

	/**
	 * A landscape given to home in its info (as the landscape organizer does) is loaded; one that
	 * fails to load is reported on the stage.
	 */
	@Test
	public void followsTheLandscapeOfHomesInfo() throws Exception {
		// Location.ID_HOME is first resolved through the location manager, and the info is looked
		// up under the resolved id.
		final LocationInfo info = LocationInfoCollection.geti().get(Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME));
		try {
			// The id is expected to fail, so the test waits for the stage to report a non-null
			// error.
			info.setLandscape("com.yowindow.none");
			info.apply();
			await("load error", new Callable<Boolean>() {
				public Boolean call() {
					return myEngine.getView().screen.yostage.getLandscapeError() != null;
				}
			});
			info.setLandscape("com.yowindow.seaside");
			info.apply();
			await("seaside", new Callable<Boolean>() {
				public Boolean call() {
					return "com.yowindow.seaside".equals(myEngine.getView().screen.yostage.getLandscape().info.getId());
				}
			});
		} finally {
			// Runs even when an await fails, so home's info leaves this test without the landscape
			// it set.
			info.setLandscape(null);
			info.apply();
		}
	}

	/**
	 * After a failed load, home's landscape asked for again (as on any option change) is loaded
	 * anew: a second load reports its own error.
	 */
	@Test
	public void aLandscapeThatFailedToLoadIsLoadedAgainWhenAskedAgain() throws Exception {
		final LocationInfo info = LocationInfoCollection.geti().get(Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME));
		try {
			// One-element array, so the anonymous Callable can keep the first error for the later
			// comparison.
			final Exception[] first = new Exception[1];
			info.setLandscape("no.such.landscape");
			info.apply();
			await("load error", new Callable<Boolean>() {
				public Boolean call() {
					first[0] = myEngine.getView().screen.yostage.getLandscapeError();
					return first[0] != null;
				}
			});
			// Republishes the options without changing home's landscape, which should start a new
			// load of that same landscape.
			Options.geti().invalidate();
			Options.geti().apply();
			await("the error of a second load", new Callable<Boolean>() {
				public Boolean call() {
					Exception error = myEngine.getView().screen.yostage.getLandscapeError();
					// != compares identity: only a new error object proves a second load, whereas
					// the stale first error would keep failing this check.
					return error != null && error != first[0];
				}
			});
		} finally {
			info.setLandscape(null);
			info.apply();
		}
	}

	@Test
	public void followsAChangeOfHome() throws Exception {
		// as the organizer's result is applied when the user pressed "Set as Home" on Tokyo
		LocationManager man = Host.geti().getModel().getLocationManager();
		// Applied through the manager as the organizer would apply it; the condition below needs
		// name, exact temperature and landscape all updated together.
		man.setUserHomeId("1850147");
		man.apply();
		await("Tokyo's scene and weather", new Callable<Boolean>() {
			public Boolean call() {
				// The expected temperature comes from the weather manager's stored "current" node
				// for that id; a null node keeps the condition false.
				JSONObject node = WeatherManager.geti().getRequestNode("1850147", "current", false);
				return "Tokyo".equals(myEngine.getModel().getLocation().getInfo().getName()) && node != null
						&& JsonUtil.getFloat(JsonUtil.getJson(node, "temperature"), "value") == myEngine.getModel().getMomentModel().weather.temperature.getValue()
						&& "com.yowindow.oriental".equals(myEngine.getView().screen.yostage.getLandscape().info.getId());
			}
		});
	}

	@Test
	public void followsTheWidgetSelectionAndGoesBackToLiveAndHomeFiveSecondsAfterBeingHidden() throws Exception {
		// Second id in the manager's list, so at least two locations must exist.
		final String otherId = (String) Host.geti().getModel().getLocationManager().getIds().get(1);
		// The moment is set in that location's time zone and its local day is moved one day past
		// its current local time, so it cannot be live.
		Moment picked = new Moment();
		picked.setTimeZone(LocationInfoCollection.geti().get(otherId).getTimeZone());
		picked.setLocalDay(new Date(picked.getLocalTimeMs() + TimeUtil.MS_IN_DAY));
		final long pickedGmt = picked.requestGmt().getTime();
		Host.geti().getWidgetSelectionController().setSelection(otherId, picked);
		final Location location = myEngine.getModel().getLocation();
		final Moment moment = myEngine.getModel().getMomentModel().moment;
		await("the widget's location and day", new Callable<Boolean>() {
			public Boolean call() {
				// Also waits for the stage to be visible and for no weather load to be pending, so
				// that no load still in flight races the reset below.
				return otherId.equals(location.getLocationId()) && !moment.isLive() && moment.requestGmt().getTime() == pickedGmt
						&& myEngine.getView().screen.yostage.isVisible() && location.weather.getWeatherLoadTask() == null;
			}
		});
		// the switch has settled: no echo of it is left to race the reset below
		ShadowLooper.idleMainLooper();

		myEngine.onVisibilityChanged(false);
		// Advances the main looper by 4900 ms, 100 ms short of five seconds, so the reset must not
		// have happened yet.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		// Read on the GL thread, where the moment is used.
		assertFalse(RunWallpaper.onGl(myEngine, new Callable<Boolean>() {
			public Boolean call() {
				return moment.isLive();
			}
		}));
		await("live at home", new Callable<Boolean>() {
			public Boolean call() {
				return moment.isLive() && Location.ID_HOME.equals(location.getLocationId());
			}
		});
	}

	/**
	 * What is set on the settings screen is saved when it leaves, and the scene follows.
	 */
	@Test
	public void theSettingsReachTheScene() throws Exception {
		// The inspector is shown with the default options.
		assertTrue(find(myEngine.getView().getStage(), PhoneInspector.class) != null);
		// setup takes the activity through create, start and resume; its preference fragment is
		// then found in android.R.id.content.
		ActivityController<WallpaperSettingsActivity> settings = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup();
		PreferenceFragment screen = (PreferenceFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) screen.findPreference("landscape")).setValue("com.yowindow.seaside");
		((CheckBoxPreference) screen.findPreference("dynamic")).setChecked(false);
		((SoundPreference) screen.findPreference("sound")).setValue(50);
		((CheckBoxPreference) screen.findPreference("inspector")).setChecked(false);
		// Pausing is the leave that saves the settings.
		settings.pause();
		await("seaside, no inspector", new Callable<Boolean>() {
			public Boolean call() {
				return "com.yowindow.seaside".equals(myEngine.getView().screen.yostage.getLandscape().info.getId())
						&& find(myEngine.getView().getStage(), PhoneInspector.class) == null;
			}
		});
		// static: drawn on demand
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, myEngine.getView().glView.getRenderMode());
		// The sound setting of 50 becomes a volume of 0.5.
		assertEquals(0.5f, myEngine.getSoundManager().getVolume(), 0);
	}

	@Test
	public void theWidgetsOfferBoxOpensItsScreen() throws Exception {
		// The centre is taken in the box's local coordinates as half its width and height, then
		// converted to stage coordinates. This runs on the GL thread, where the stage is drawn.
		Point center = RunWallpaper.onGl(myEngine, new Callable<Point>() {
			public Point call() {
				WallpaperWidgetsOfferBox box = find(myEngine.getView().getStage(), WallpaperWidgetsOfferBox.class);
				return DisplayUtil.localToGlobal(box, new Point(box.getWidth() / 2, box.getHeight() / 2));
			}
		});
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the centre with meta state 0; no ACTION_UP is sent.
		myEngine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center.x, center.y, 0));
		final Intent[] started = new Intent[1];
		await("offer opened", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent from the shadow's queue, so it is kept
				// in started[0] for the assertions below.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(WidgetsOfferActivity.class.getName(), started[0].getComponent().getClassName());
		// The offer activity is started from the captured intent before the option is checked.
		Robolectric.buildActivity(WidgetsOfferActivity.class, started[0]).setup();
		// the box then has its close button
		assertTrue(OptionsWallpaper.wereWidgetsOffered());
	}
}
