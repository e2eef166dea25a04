/*
 * Saves a JSON tree to a temporary file with JsonDiskSaveTask, reads it back with
 * JsonDiskLoadTask, and checks that loading a missing file ends with an error. The tasks run off
 * the test thread, so waitFor polls and drains the main looper to let their finish be delivered
 * there.
 */
package rs.lib.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;
import rs.lib.task.Task;

/**
 * Saving and loading JSON files the way Options and WeatherCache do: a save task writes on its
 * own thread, a load task reads on another, both finish on the thread that started them.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonDiskTaskTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	@Before
	public void setUp() {
		new RsSystemContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls up to 500 times at 10 ms, about 5 s, idling the main looper on each round; if the task
	 * is still unfinished, it fails with the task's name.
	 */
	private static void waitFor(Task task) throws InterruptedException {
		for (int i = 0; i < 500 && !task.isFinished(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(task.getName(), task.isFinished());
	}

	@Test
	public void savedJsonLoadsBack() throws Exception {
		String path = new File(myFolder.getRoot(), "options.json").getAbsolutePath();
		JSONObject json = new JSONObject();
		JsonUtil.setAttribute(JsonUtil.getJson(json, "model/ui/hud", true), "visible", false);
		JsonUtil.setAttribute(JsonUtil.getJson(json, "model/sound", true), "volume", 0.25);

		JsonDiskSaveTask save = new JsonDiskSaveTask(path, json);
		save.start();
		// the task writes a copy taken at start
		JsonUtil.setAttribute(JsonUtil.getJson(json, "model/sound"), "volume", 1.0);
		waitFor(save);
		assertTrue(save.isSuccess());

		JsonDiskLoadTask load = new JsonDiskLoadTask(path);
		load.start();
		waitFor(load);
		assertTrue(load.isSuccess());
		JSONObject loaded = load.getJson();
		// The default passed is true, so reading false shows the saved value came back and not the
		// fallback.
		assertEquals(false, JsonUtil.getBoolean(JsonUtil.getJson(loaded, "model/ui/hud"), "visible", true));
		// Reading 0.25 rather than the 1.0 set after start shows the data written was fixed when
		// the save started.
		assertEquals(0.25f, JsonUtil.getFloat(JsonUtil.getJson(loaded, "model/sound"), "volume"), 0.001f);
	}

	@Test
	public void loadingAMissingFileEndsWithAnError() throws Exception {
		JsonDiskLoadTask load = new JsonDiskLoadTask(new File(myFolder.getRoot(), "none.json").getAbsolutePath());
		load.start();
		waitFor(load);
		// Only checks that an error is set, not which kind.
		assertNotNull(load.getError());
	}
}
