package rs.lib.bitmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;

/**
 * Bitmap requests as textures make them: the load runs on a thread of its own and reports back
 * on the requesting thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoadTaskTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	@Before
	public void setUp() {
		new RsSystemContext(RuntimeEnvironment.getApplication());
		// Both are constructed only for their side effect; BitmapManager.geti() below relies on
		// it.
		new BitmapManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aMissingFileFailsTheRequest() throws Exception {
		String path = new File(myFolder.getRoot(), "none.png").getAbsolutePath();
		BitmapRequestLoadTask task = new BitmapRequestLoadTask(path, false);
		task.start();
		// This polls for up to 5 s (500 × 10 ms), idling the main looper so the result posted back
		// to it is delivered.
		for (int i = 0; i < 500 && !task.isFinished(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(task.isFinished());
		assertFalse(task.isSuccess());
		assertTrue(String.valueOf(task.getError()), task.getError() instanceof FileNotFoundException);
		assertNull(task.getBitmap());
		// the failed load is forgotten: a new request loads again
		assertNotNull(BitmapManager.geti().requestBitmap(path, false));
		// The request is released so it is not held past the test.
		BitmapManager.geti().releaseBitmap(path, false);
	}
}
