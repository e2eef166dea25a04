package yo.free;

import java.io.File;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import yo.stub.server.WeatherServerStandIn;

/**
 * The application under test (robolectric.properties): HostFree pointed at the weather server
 * stand-in, started once on a loopback port before the first Host starts. Main-thread work still
 * queued when a test ends is run then: the app's singletons outlive a test under Robolectric,
 * which empties the main looper between tests. Robolectric's media player plays any sound file
 * for an hour: its looping player schedules two events at each completion, so a looping sound of a
 * second would double the main looper's messages every second.
 */
public class TestHostFree extends HostFree implements TestLifecycleApplication {
	public static final String SERVER_URL;

	static {
		try {
			// Runs once, when the class is first loaded; a failure here makes the application
			// class unusable for the whole run.
			SERVER_URL = new WeatherServerStandIn(new File("stubs/server"), 0).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Set before any Host starts, since the host reads the address when it starts.
		System.setProperty("yo.server.url", SERVER_URL);
	}

	@Override
	public void beforeTest(Method method) {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Duration of 3600 * 1000 = 3 600 000 ms (one hour) and no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0);
			}
		});
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Runs main-thread work left over from the test before the looper is emptied.
		ShadowLooper.idleMainLooper();
	}
}
