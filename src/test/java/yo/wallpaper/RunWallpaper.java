package yo.wallpaper;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.time.TimeUtil;

import yo.host.Host;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;

/**
 * Not a test (its name does not match Surefire's *Test patterns, so plain `mvn test` skips it).
 * Starts the live wallpaper under Robolectric as the system shows it on the home screen (service,
 * engine, surface, visible), waits until its scene is built and prints what it shows:
 *   mvn -q test -Dtest=RunWallpaper
 * Its helpers start the wallpaper and run work on its GL thread for WallpaperTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {

	/**
	 * The system attaches the engine (not a preview), then gives it its surface and shows it.
	 */
	static Wallpaper.Engine startEngine() throws Exception {
		// The engine comes from the created service, as the system obtains it.
		Wallpaper.Engine engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
		Class<?> wrapper = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		// The hidden engine wrapper is looked up by name and set on the engine, which is where the
		// system keeps it after attaching.
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", Shadow.newInstanceOf(wrapper));
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Same order as the system: create, surface created, surface sized (portrait, 1080 ×
		// 1920), then shown.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Scene built, no wait screen, the weather come, and the widgets told what is shown.
	 */
	static boolean awaitScene(final Wallpaper.Engine e) throws Exception {
		return waitUntil(e, new Callable<Boolean>() {
			public Boolean call() {
				// All of these must hold together. The screen alone can exist while the wait
				// screen still runs or the weather is still loading.
				return e.getView().screen != null && Host.geti().getWidgetSelectionController().getLocationId() != null
						&& !e.getController().getViewController().getWaitScreenController().isRunning()
						&& e.getModel().getLocation().weather.getWeatherLoadTask() == null
						&& !Float.isNaN(e.getModel().getMomentModel().weather.temperature.getValue());
			}
		});
	}

	/**
	 * Polls on the GL thread, running the main looper and its clock in between.
	 */
	static boolean waitUntil(Wallpaper.Engine e, Callable<Boolean> condition) throws Exception {
		// 600 rounds, each of 100 ms of looper clock plus 100 ms of real sleep, which gives about
		// a minute.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			// Until the model exists, no condition is run on the GL thread.
			if (e.getModel() != null && onGl(e, condition)) return true;
		}
		return false;
	}

	/**
	 * Runs work on the GL thread and blocks for up to 10 seconds. An exception thrown there is
	 * rethrown here, and so is any Exception that work returns as its value.
	 */
	static <T> T onGl(Wallpaper.Engine e, final Callable<T> work) throws Exception {
		final Object[] result = new Object[1];
		final CountDownLatch latch = new CountDownLatch(1);
		e.getView().glView.queueEvent(new Runnable() {
			public void run() {
				try {
					result[0] = work.call();
				} catch (Exception ex) {
					result[0] = ex;
				}
				latch.countDown();
			}
		});
		if (!latch.await(10, TimeUnit.SECONDS)) throw new AssertionError("the GL thread does not answer");
		if (result[0] instanceof Exception) throw (Exception) result[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	@Test
	public void run() throws Exception {
		final Wallpaper.Engine engine = startEngine();
		// Not a test, so a scene that never shows is reported and does not fail the run.
		if (!awaitScene(engine)) {
			System.out.println("Scene not shown within a minute");
			return;
		}
		String shown = onGl(engine, new Callable<String>() {
			@Override
			public String call() {
				MomentModel momentModel = engine.getModel().getMomentModel();
				Weather w = momentModel.weather;
				Date time = momentModel.moment.getLocalTime();
				return "Wallpaper (" + engine.getView().screen.getClass().getSimpleName() + ")\n"
						+ "  location: " + momentModel.location.getInfo().getName() + "\n"
						+ "  time: " + TimeUtil.formatIsoDate(time) + " " + TimeUtil.formatIsoTime(time)
						+ (momentModel.moment.isLive() ? " (live)" : "") + "\n"
						+ "  temperature: " + w.temperature.getValue() + " C\n"
						+ "  sky: " + w.sky.clouds.getValue() + "\n"
						+ "  landscape: " + engine.getView().screen.yostage.getLandscape().info.getId() + "\n";
			}
		});
		System.out.print(shown);
		// Hidden before it is destroyed, as the system does when the wallpaper goes away.
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}
}
