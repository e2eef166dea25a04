/*
 * Loads a 4-by-2 atlas image and its frame description from a temporary folder through
 * TextureAtlasLoadTask, then checks the texture size and two named frames. setUp creates the
 * system context and the bitmap manager, then brings up the surface of a PixiRenderer on the test
 * GL thread. The task is started on that thread and polled until it finishes, and its results are
 * read on the same thread.
 */
package rs.lib.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;
import rs.lib.bitmap.BitmapManager;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Rectangle;
import rs.lib.thread.TestGLThreadController;

/**
 * An atlas loaded from disk: the PNG becomes the base texture, its frames named textures.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureAtlasLoadTaskTest {

	/**
	 * JUnit deletes this folder after each test, so files copied into it never reach another test.
	 */
	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	private TestGLThreadController myGl;
	private PixiRenderer myRenderer;

	@Before
	public void setUp() throws Exception {
		new RsSystemContext(RuntimeEnvironment.getApplication());
		new BitmapManager(RuntimeEnvironment.getApplication());
		myGl = new TestGLThreadController();
		myRenderer = new PixiRenderer(myGl);
		myGl.call(new Callable<Object>() {
			public Object call() {
				myRenderer.onSurfaceCreated(null, null);
				myRenderer.onSurfaceChanged(null, 320, 480);
				return null;
			}
		});
	}

	@After
	public void tearDown() {
		// The renderer is disposed first, while the controller's loop thread is still running; the
		// controller's dispose then interrupts that thread.
		myRenderer.dispose();
		myGl.dispose();
	}

	@Test
	public void loadsThePngAndItsFramesAsNamedTextures() throws Exception {
		for (String name : new String[] {"atlas.png", "atlas.js"}) {
			// Both files are copied into one folder because the task is given only their shared
			// base path, without an extension.
			Files.copy(getClass().getResourceAsStream(name), new File(myFolder.getRoot(), name).toPath());
		}
		final TextureAtlasLoadTask task = new TextureAtlasLoadTask(myRenderer, myFolder.getRoot() + "/atlas", false);
		myGl.call(new Callable<Object>() {
			public Object call() {
				task.start();
				return null;
			}
		});
		// Polls for at most 500 × 10 ms = 5 s, flushing the GL queue each round so that events the
		// load posts there are run.
		for (int i = 0; i < 500 && !task.isFinished(); i++) {
			Thread.sleep(10);
			myGl.flush();
		}
		myGl.call(new Callable<Object>() {
			public Object call() {
				assertTrue(task.isSuccess());
				TextureAtlas atlas = task.getAtlas();
				assertEquals(4, atlas.getTexture().getWidth());
				assertEquals(2, atlas.getTexture().getHeight());
				assertEquals("x=0.0, y=0.0, width=2.0, height=2.0", atlas.createTexture("red").getFrame().toString());
				Rectangle blue = atlas.createTexture("blue").getFrame();
				assertEquals("x=2.0, y=0.0, width=2.0, height=1.0", blue.toString());
				// frameX is checked separately because the toString text compared above does not
				// include it.
				assertEquals(-1, blue.frameX, 0);
				return null;
			}
		});
	}
}
