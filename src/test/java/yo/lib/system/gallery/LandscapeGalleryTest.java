/*
 * Builds a gallery folder under external storage holding two landscape files and one text file,
 * then starts OpenLandscapeFileControler from a plain activity. It follows the chooser intent that
 * the controller launches into LandscapeGallery. The grid must list only the two .ywlj files, one
 * showing its photo and one showing no image. Clicking the second file finishes the gallery, and
 * its result is handed back to the controller by hand. The OnSelect handler must then receive that
 * file's absolute path.
 */
package yo.lib.system.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yo.app.OpenLandscapeFileControler;
import yo.lib.R;
import yo.lib.YoLibrary;

/**
 * Opening a landscape file the way AppController.testOpenLandscape does: the chooser offers the
 * landscape gallery, which lists the landscape files of the gallery folder, and the picked file
 * reaches the OnSelect handler as a landscape path.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeGalleryTest {

	/**
	 * Creates the parent folders first, because FileWriter cannot create a file in a folder that
	 * does not exist yet.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void pickedLandscapeFileReachesTheCaller() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath);
		// a landscape in a folder of its own, with its photo
		File beach = new File(dir, "beach/beach.ywlj");
		// The photo field names photo.png, which is written next to this file below. The grid item
		// for this landscape is expected to carry a decoded bitmap.
		write(beach, "{\"id\": \"beach\", \"name\": \"Beach\", \"photo\": \"photo.png\"}");
		FileOutputStream out = new FileOutputStream(new File(beach.getParentFile(), "photo.png"));
		// Any PNG will do here: the test only checks that the gallery decodes it into a bitmap,
		// not what it shows.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File hill = new File(dir, "hill.ywlj");
		// Has no photo field, so its grid item is expected to have no drawable at all.
		write(hill, "{\"id\": \"hill\", \"name\": \"Hill\"}");
		// Not a .ywlj file, so it must be left out: the grid count below is 2, not 3.
		write(new File(dir, "notes.txt"), "not a landscape");

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		OpenLandscapeFileControler controler = new OpenLandscapeFileControler(caller);
		// A one-element array lets the anonymous handler store the value, because a local captured
		// by an inner class must be final.
		final String[] selected = new String[1];
		controler.setOnSelectHandler(new OpenLandscapeFileControler.OnSelect() {
			@Override
			public void run(String newLandscapePartId) {
				selected[0] = newLandscapePartId;
			}
		});
		controler.start();

		// Robolectric records the started intent instead of launching it. The chooser carries the
		// gallery intent as its first initial intent.
		Intent chooser = shadowOf(caller).getNextStartedActivity();
		Parcelable[] initialIntents = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		Intent galleryIntent = (Intent) initialIntents[0];
		assertEquals(LandscapeGallery.class.getName(), galleryIntent.getComponent().getClassName());

		// The gallery is built by hand from the recorded intent, since nothing launches it here.
		LandscapeGallery gallery = Robolectric.buildActivity(LandscapeGallery.class, galleryIntent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.image_gridview);
		assertEquals(2, grid.getCount());
		// The assertions fix the order of the grid: Beach at position 0 and Hill at position 1.
		android.view.View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("Beach", ((TextView) item.findViewById(R.id.gallery_picture_text)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.gallery_picture)).getDrawable()).getBitmap());
		item = grid.getAdapter().getView(1, null, grid);
		assertEquals("Hill", ((TextView) item.findViewById(R.id.gallery_picture_text)).getText().toString());
		assertNull(((ImageView) item.findViewById(R.id.gallery_picture)).getDrawable());

		// Position 1 is hill.ywlj. The click is expected to set the gallery's result and finish
		// it.
		grid.performItemClick(null, 1, 0);
		assertTrue(gallery.isFinishing());
		// The gallery's result code and intent are passed on the way Android would deliver them to
		// the caller.
		controler.onPictureSelected(shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals(hill.getAbsolutePath(), selected[0]);
	}
}
