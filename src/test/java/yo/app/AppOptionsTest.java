/*
 * Checks that options and outside inputs change the running scene. The fun and parallax options
 * gate the scene's reaction to simulated shakes and tilts, the volume follows its option and the
 * phone's call state, immersive mode sets system UI flags, and a failed weather update offers a
 * reload that loads again. setUp registers an accelerometer with the shadow sensor manager, saves
 * the volume and starts the app. tearDown restores the options and the server URL, then waits for
 * weather loads to finish. Scene state is read on the GL thread through StartedApp.onGl or
 * waitUntil.
 */
package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import rs.lib.controls.RsButton;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;

import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsSound;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.sky.clouds.classicCloudField.AmelieCloud;
import yo.lib.stage.sky.clouds.classicCloudField.ClassicCumulusCloud;
import yo.lib.ui.weather.WeatherStatePanel;

/**
 * App's options and outside inputs (accelerometer, phone calls, server failure) as the running
 * scene reflects them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOptionsTest {
	private App myApp;
	private ShadowSensorManager mySensors;
	private float myVolume;

	@Before
	public void setUp() throws Exception {
		mySensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is added before the app starts, so it already exists when the app
		// looks up its sensors.
		mySensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Saves the volume so that tearDown can restore it after volumeFollowsOptionAndCallsMute
		// changes it.
		myVolume = OptionsSound.getVolume();
		myApp = StartedApp.start();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() throws Exception {
		// Resets the three switches that the tests flip, so that a failed test does not leave them
		// changed.
		OptionsGeneral.setFunEnabled(true);
		OptionsGeneral.setParallaxEnabled(true);
		OptionsGeneral.setImmersiveModeEnabled(false);
		OptionsSound.setVolume(myVolume);
		// Restores the URL from the yo.server.url system property, undoing the change made in
		// updateErrorOffersReloadThatLoadsAgain.
		YoServer.geti().setServerUrl(System.getProperty("yo.server.url"));
		ShadowLooper.idleMainLooper();
		// Robolectric drops the main looper's queue between tests: a load still in flight would
		// never finish and the next test's location would wait for it.
		final String id = myApp.getModel().getLocation().getResolvedId();
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The current and forecast requests of the resolved location must both be idle
				// before the wait ends.
				return !WeatherManager.geti().isLoading(id, "current") && !WeatherManager.geti().isLoading(id, "forecast");
			}
		}, myApp));
	}

	@Test
	public void shakeShowsAmelieCloudsOnlyWithFunOn() throws Exception {
		final MomentModel momentModel = myApp.getModel().getMomentModel();
		// Sets a partly cloudy sky on the GL thread and marks the weather delta, so that applying
		// the moment model puts cumulus clouds in the scene for the checks below.
		StartedApp.onGl(myApp, new Callable<Void>() {
			public Void call() {
				momentModel.weather.sky.clouds.setValue("partlyCloudy");
				momentModel.weather.apply();
				momentModel.requestDelta().weather = true;
				momentModel.apply();
				return null;
			}
		});
		// True as soon as any cumulus cloud carries an Amelie cloud; it reads the scene, so it
		// runs only through onGl or waitUntil.
		Callable<Boolean> amelie = new Callable<Boolean>() {
			public Boolean call() {
				for (Object cloud : myApp.getView().screen.yostage.getClassicSky().cloudsBox.cumulusClouds.getField().getClouds()) {
					if (((ClassicCumulusCloud) cloud).getAmelieCloud() != null) return true;
				}
				return false;
			}
		};
		setOption("fun", false);
		shake();
		// A negative result cannot be waited for, so a fixed second gives the app time to react
		// before the check.
		Thread.sleep(1000);
		assertFalse(StartedApp.onGl(myApp, amelie));
		setOption("fun", true);
		shake();
		assertTrue(StartedApp.waitUntil(amelie, myApp));
		// a smoke is added to its cloud and fades in to half alpha
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Object cloud : myApp.getView().screen.yostage.getClassicSky().cloudsBox.cumulusClouds.getField().getClouds()) {
					AmelieCloud smoke = ((ClassicCumulusCloud) cloud).getAmelieCloud();
					// The smoke must be attached to its own cloud, and its alpha must have reached
					// 0.5 within 0.01.
					if (smoke != null && smoke.parent == cloud && Math.abs(smoke.getAlpha() - 0.5f) < 0.01f) return true;
				}
				return false;
			}
		}, myApp));
	}

	@Test
	public void tiltShiftsLandscapeOnlyWithParallaxOn() throws Exception {
		final Callable<Float> shift = new Callable<Float>() {
			public Float call() {
				Landscape landscape = myApp.getView().screen.yostage.getLandscape();
				// The x of projectParallax(1000) serves as a probe: any parallax shift of the
				// landscape moves it.
				return landscape.projectParallax(1000).x;
			}
		};
		final float rest = StartedApp.onGl(myApp, shift);
		setOption("parallax", false);
		tilt(0.4f, 0.3f);
		// With parallax off, the probe must stay within 0.001 of its resting value.
		assertEquals(rest, StartedApp.onGl(myApp, shift), 0.001f);
		setOption("parallax", true);
		tilt(0.4f, 0.3f);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// With parallax on, the probe must move more than one unit away from its resting
				// value.
				return Math.abs(shift.call() - rest) > 1;
			}
		}, myApp));
	}

	@Test
	public void volumeFollowsOptionAndCallsMute() throws Exception {
		OptionsSound.setVolume(0.3f);
		// Idling the main looper lets the option change reach the sound manager, which must then
		// report exactly 0.3.
		ShadowLooper.idleMainLooper();
		assertEquals(0.3f, myApp.getSoundManager().getVolume(), 0);
		TelephonyManager tm = (TelephonyManager) myApp.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing and off-hook must both mute the sound, and returning to idle must bring back the
		// option's 0.3.
		assertEquals(0, myApp.getSoundManager().getVolume(), 0);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(0, myApp.getSoundManager().getVolume(), 0);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0.3f, myApp.getSoundManager().getVolume(), 0);
	}

	@Test
	public void immersiveOptionHidesSystemBars() throws Exception {
		setOption("immersive", true);
		int flags = myApp.getView().systemAppView.getSystemUiVisibility();
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		// Only these three bits are compared, so other visibility flags may also be set.
		assertEquals(hidden, flags & hidden);
		assertFalse(myApp.isSystemUiVisible());
		setOption("immersive", false);
		// Turning the option off must clear the whole value to 0, not just the three bits.
		assertEquals(0, myApp.getView().systemAppView.getSystemUiVisibility());
	}

	@Test
	public void updateErrorOffersReloadThatLoadsAgain() throws Exception {
		final MomentModel momentModel = myApp.getModel().getMomentModel();
		// Points the server at a URL that the test expects to fail, so updateWeather ends in the
		// panel's error state.
		YoServer.geti().setServerUrl("http://127.0.0.1:1");
		myApp.getController().updateWeather();
		final WeatherStatePanel[] panel = new WeatherStatePanel[1];
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				panel[0] = find(myApp.getView().getStage(), WeatherStatePanel.class);
				// The panel is searched for again on every poll until it is on the stage, visible
				// through its reload button, and shows the error text.
				return panel[0] != null && panel[0].getReloadButton().isVisible() && hasText(panel[0], "Update error");
			}
		}, myApp));
		// The working URL is restored before reload is tapped, so the second load can succeed.
		YoServer.geti().setServerUrl(System.getProperty("yo.server.url"));
		Point p = StartedApp.onGl(myApp, new Callable<Point>() {
			public Point call() {
				RsButton button = panel[0].getReloadButton();
				return DisplayUtil.localToGlobal(button, new Point(button.getWidth() / 2, button.getHeight() / 2));
			}
		});
		View view = myApp.getView().glView;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// The down time stays t while each event's time is read fresh, as in AppTest's touch
			// helper.
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Success needs weather present, no error and the panel hidden.
				return momentModel.weather.have && momentModel.weather.getError() == null && !panel[0].isVisible();
			}
		}, myApp));
	}

	private static void setOption(String name, boolean value) {
		if (name.equals("fun")) OptionsGeneral.setFunEnabled(value);
		if (name.equals("parallax")) OptionsGeneral.setParallaxEnabled(value);
		if (name.equals("immersive")) OptionsGeneral.setImmersiveModeEnabled(value);
		// Option changes are handled on the main looper, so idling it lets the app apply the
		// change before the next step.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Jolts of the summed acceleration, 120 ms apart, as a shaken phone reports them.
	 */
	private void shake() throws Exception {
		// Sends five samples 120 ms apart with x going 0, 12, 0, 12, 0 and z fixed at 9.8.
		for (int i = 0; i < 5; i++) {
			sendAcceleration(i % 2 == 0 ? 0 : 12, 0, 9.8f);
			Thread.sleep(120);
		}
		ShadowLooper.idleMainLooper();
	}

	private void tilt(float x, float y) throws Exception {
		// The same sample is sent three times, then the main looper is drained.
		for (int i = 0; i < 3; i++) sendAcceleration(x, y, 9.8f);
		ShadowLooper.idleMainLooper();
	}

	private void sendAcceleration(float x, float y, float z) {
		Sensor sensor = ((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The timestamp uses the elapsed-realtime clock in nanoseconds, the clock that sensor
		// event timestamps use.
		mySensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/**
	 * Tests each child and then searches inside it before moving to the next sibling, so it
	 * returns the first match in depth-first order; the container itself is never tested.
	 */
	private static <T> T find(DisplayObjectContainer container, Class<T> cls) {
		for (Object child : container.children) {
			if (cls.isInstance(child)) return cls.cast(child);
			T found = child instanceof DisplayObjectContainer ? find((DisplayObjectContainer) child, cls) : null;
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Searches recursively for a BitmapText whose text equals text exactly, and stops at the first
	 * match.
	 */
	private static boolean hasText(DisplayObjectContainer container, String text) {
		for (Object child : container.children) {
			if (child instanceof BitmapText && text.equals(((BitmapText) child).getText())) return true;
			if (child instanceof DisplayObjectContainer && hasText((DisplayObjectContainer) child, text)) return true;
		}
		return false;
	}
}
