package yo.app;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import yo.host.view.WaitScreenController;

/**
 * Test helper: App started as Robolectric starts the launcher, and work run on its GL thread.
 */
public class StartedApp {

	/**
	 * Starts App and waits until its scene is built, the wait screen gone and the weather loaded.
	 */
	public static App start() throws Exception {
		// setup() takes App through create, start and resume, as the launcher would.
		App app = Robolectric.buildActivity(App.class).setup().get();
		if (!awaitScene(app)) throw new AssertionError("the scene was not shown within a minute");
		return app;
	}

	public static boolean awaitScene(final App app) throws Exception {
		return waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view controller may not exist yet early in the start; a null one counts as
				// not ready.
				WaitScreenController wait = app.getViewController() == null ? null : app.getViewController().getWaitScreenController();
				// All must hold at once: screen built, wait screen controller stopped, wait screen
				// hidden, and no weather load pending.
				return app.getView().screen != null && wait != null && !wait.isRunning() && !app.getView().waitScreen.isVisible()
						&& app.getModel().getLocation().weather.getWeatherLoadTask() == null;
			}
		}, app);
	}

	/**
	 * Polls the condition on App's GL thread, running the main looper in between, for up to a
	 * minute.
	 */
	public static boolean waitUntil(Callable<Boolean> condition, App app) throws Exception {
		// 600 rounds of a 100 ms sleep give about a minute of wall time; each round also moves the
		// looper clock on by 100 ms.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			// The model is checked here on the test thread; the condition is only sent to the GL
			// thread once it exists.
			if (app.getModel() != null && onGl(app, condition)) return true;
		}
		return false;
	}

	public static <T> T onGl(App app, final Callable<T> work) throws Exception {
		// Arrays carry the result and the exception out of the Runnable; the latch makes the GL
		// thread's writes visible here.
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		final CountDownLatch latch = new CountDownLatch(1);
		app.getView().glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = work.call();
				} catch (Exception e) {
					error[0] = e;
				}
				latch.countDown();
			}
		});
		if (!latch.await(10, TimeUnit.SECONDS)) throw new AssertionError("GL thread did not answer");
		// An exception from the work is rethrown on the calling thread unchanged.
		if (error[0] != null) throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
