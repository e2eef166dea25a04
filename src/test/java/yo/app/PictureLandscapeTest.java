/*
 * Drives the landscape-picking flow of an already started App from the chooser to the shown photo.
 * It checks the chooser intent App starts for a result, then returns a content URI whose stream is
 * a test JPEG. It polls on the GL thread until the stage shows a picture landscape for the
 * location's new landscape id, then checks the cached copy on external storage and the texture the
 * land draws. The location's earlier landscape is put back at the end, even when an assertion
 * fails.
 */
package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;
import yo.lib.model.location.LocationInfo;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.PictureLandscape;
import yo.lib.system.gallery.LandscapeGallery;

/**
 * "Load Picture...": the chooser, then a picked photo saved in the picture cache and shown as the
 * location's landscape.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureLandscapeTest {

	@Test
	public void aPickedPhotoBecomesTheLandscape() throws Exception {
		final App app = StartedApp.start();
		final LocationInfo info = app.getModel().getLocation().getInfo();
		// Kept so the finally block can restore it: the location info belongs to app state that
		// outlives this test.
		String oldLandscape = info.getLandscape();
		try {
			app.getController().testOpenLandscape();
			ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
			assertEquals(7, started.requestCode);
			Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			assertEquals("image/*", pick.getType());
			Parcelable[] initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			// The first initial intent names the gallery activity, so the chooser offers it
			// alongside the image pickers.
			assertEquals(LandscapeGallery.class.getName(), ((Intent) initial[0]).getComponent().getClassName());

			// the picker hands back a content URI; the stream is the test photo, 32x24
			Uri uri = Uri.parse("content://test.photos/photo/1");
			// With the stream registered, the app reading this URI through its content resolver
			// gets the test photo's bytes.
			shadowOf(app.getContentResolver()).registerInputStream(uri, getClass().getResourceAsStream("photo.jpg"));
			// Delivered under the chooser intent, so App gets the result with the request code 7
			// it asked for.
			shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));

			// All three parts must hold at once: the new landscape id is read from the info at
			// each poll, and the wait screen must have stopped, so the load has finished.
			assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Landscape landscape = app.getView().screen.yostage.getLandscape();
					return landscape instanceof PictureLandscape && landscape.info.getId().equals(info.getLandscape())
							&& !app.getViewController().getWaitScreenController().isRunning();
				}
			}, app));
			String id = info.getLandscape();
			// The id is "picture.", then 36 hex digits or dashes, then ".jpg".
			assertTrue(id, id.matches("picture\\.[-0-9a-f]{36}\\.jpg"));
			// The cached file is named after the id without its "picture." prefix, so an id
			// "picture.X.jpg" is read from "X.jpg" in the picture cache folder.
			File file = new File(Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath,
					id.substring("picture.".length()));
			FileInputStream in = new FileInputStream(file);
			// 0xFF 0xD8 is the JPEG start-of-image marker, so the cache holds the JPEG bytes.
			assertEquals(0xff, in.read());
			assertEquals(0xd8, in.read());
			in.close();

			// the land shows the photo
			LandscapePart book = (LandscapePart) StartedApp.onGl(app, new Callable<Object>() {
				@Override
				public Object call() {
					// The display tree is read on the GL thread; the land's first child is taken
					// to be the part holding the photo.
					return app.getView().screen.yostage.getLandscape().getLand().myChildren.get(0);
				}
			});
			Sprite photo = (Sprite) book.getContentDob();
			// 32 is the test photo's width, so the texture comes from the picked image.
			assertEquals(32, photo.getTexture().getBaseTexture().getWidth());
		} finally {
			info.setLandscape(oldLandscape);
		}
	}
}
