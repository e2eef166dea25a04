package yo.host.model.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.json.JsonDiskSaveTask;

import yo.host.Host;
import yo.host.model.HostModel;

/**
 * Options set by the user are written to options.json and read back by the next start of the
 * app; the host counts the starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * A new start of the app: the options tree is empty until the host reads it from disk.
	 */
	static void restart() {
		// Leaves the tree empty; onCreate then reads options.json and counts one more start.
		Options.geti().clear();
		Host.geti().onCreate();
		assertNull(Host.geti().launchException);
	}

	/**
	 * Validates the options now and waits until they are on disk: saves are written one after
	 * the other, so a save started after them finishes after them.
	 */
	static void save() throws Exception {
		// apply() validates the options and starts their save.
		Options.geti().apply();
		// Queued behind the options save, so once the marker is written the options are on disk
		// too.
		File marker = new File(Host.geti().getFilesDir(), "marker.json");
		JsonDiskSaveTask task = new JsonDiskSaveTask(marker.getAbsolutePath(), new JSONObject());
		task.start();
		// Up to 500 × 10 ms ≈ 5 s; the main looper runs in between so completion callbacks posted
		// there are delivered.
		for (int i = 0; i < 500 && !task.isFinished(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(task.isFinished());
	}

	@Before
	public void setUp() {
		// the options singleton outlives a test: start with no options at all
		new File(Host.geti().getFilesDir(), HostModel.OPTIONS_FILE_NAME).delete();
		// Starts from defaults because the file was deleted first.
		restart();
	}

	@Test
	public void changedOptionsKeepTheirValuesInANewStart() throws Exception {
		assertTrue(OptionsGeneral.isFunEnabled());
		assertFalse(OptionsGeneral.isTutorialComplete());
		assertFalse(OptionsDebug.isFpsCounterVisible());
		assertTrue(OptionsUi.isFullHud());
		// Read after setUp's start; the restart below must add exactly one.
		int launchCount = OptionsGeneral.getLaunchCount();

		OptionsGeneral.setFunEnabled(false);
		OptionsGeneral.setTutorialComplete(true);
		OptionsDebug.setFpsCounterVisible(true);
		OptionsUi.setFullHud(false);
		// 0.25 is exact in float; the delta only guards rounding in storage.
		OptionsSound.setVolume(0.25f);
		OptionsNotification.setTemperatureEnabled(false);
		save();

		restart();
		assertFalse(OptionsGeneral.isFunEnabled());
		assertTrue(OptionsGeneral.isTutorialComplete());
		assertTrue(OptionsDebug.isFpsCounterVisible());
		assertFalse(OptionsUi.isFullHud());
		assertEquals(0.25f, OptionsSound.getVolume(), 0.001f);
		assertFalse(OptionsNotification.isTemperatureEnabled());
		assertEquals(launchCount + 1, OptionsGeneral.getLaunchCount());
	}
}
