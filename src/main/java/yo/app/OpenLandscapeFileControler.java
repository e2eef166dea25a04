package yo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rs.lib.D;

import yo.lib.YoLibrary;
import yo.lib.system.gallery.LandscapeGallery;

public class OpenLandscapeFileControler {
	private Activity myActivity;
	private OnSelect myOnSelect;
	/**
	 * Request code given to startActivityForResult, so the Activity can match it in
	 * onActivityResult; it defaults to 0.
	 */
	public int galleryRequestCode = 0;

	public OpenLandscapeFileControler(Activity a) {
		super();
		myActivity = a;
	}

	public void dispose() {
	}

	public void start() {
		open();
	}

	private void open() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// Empty chooser title; the extra adds the LandscapeGallery activity as a further choice
		// beside the apps that answer ACTION_GET_CONTENT for images.
		Intent finalIntent = Intent.createChooser(intent, "");
		List<Intent> varipacks = new ArrayList<Intent>();
		varipacks.add(new Intent(myActivity, LandscapeGallery.class));
		finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				varipacks.toArray(new Parcelable[varipacks.size()]));

		myActivity.startActivityForResult(finalIntent, galleryRequestCode);
	}

	/**
	 * Only a non-null data intent is acted on; resultCode is logged but does not change the
	 * outcome.
	 */
	public void onPictureSelected(int resultCode, Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			D.p("AppController.onPictureSelected(), resultCode=" + resultCode);
			// Routing depends only on the URI path suffix, so "/x/y.ywlj" is selected as a
			// landscape path while "/x/y.png" is imported as a picture.
			if (uri.getPath().endsWith(".ywlj")) {
				openYwlLandscape(uri);
				return;
			}
			importPicture(uri);
		}
	}

	private void openYwlLandscape(Uri uri) {
		String landscapePath = uri.getPath();
		selectLandscape(landscapePath);
	}

	private void importPicture(Uri selectedImageUri) {
		InputStream imageStream;
		try {
			imageStream = myActivity.getContentResolver().openInputStream(selectedImageUri);
		}
		catch (FileNotFoundException e) {
			Toast.makeText(myActivity.getBaseContext(), "Can't load photo", Toast.LENGTH_SHORT).show();
			D.severe(e);
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// decodeStream returns null when the data can't be decoded as an image, and that case is
		// handled next.
		Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, opts);
		if (selectedImage == null) {
			Toast.makeText(myActivity.getBaseContext(), "Can't load photo", Toast.LENGTH_SHORT).show();
		}
		else {
			File dir = new File(Environment.getExternalStorageDirectory() + "/"
					+ YoLibrary.landscapePictureCacheExternalStoragePath + "/");
			// The boolean from mkdirs is ignored; if the directory can't be made, opening the
			// output file fails with an IOException and the import toast is shown.
			dir.mkdirs();
			// A random UUID name keeps each import from overwriting an earlier one in the cache.
			String fileName = UUID.randomUUID().toString() + ".jpg";
			File file = new File(dir, fileName);
			String path = file.getAbsolutePath();
			try {
				// Quality 100 is the top JPEG setting, and the output is always JPEG whatever the
				// source format was.
				exportBitmap(selectedImage, Bitmap.CompressFormat.JPEG, 100, path);
			}
			catch (IOException e) {
				Toast.makeText(myActivity.getBaseContext(), "Can't import photo", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// This runs only when the export succeeded, so the handler gets an id such as
			// "picture.<uuid>.jpg" whose file was written.
			String landscapeViewId = "picture." + fileName;
			selectLandscape(landscapeViewId);
		}
	}

	/**
	 * The id is dropped when no handler is registered, so setOnSelectHandler must be called before
	 * the result arrives.
	 */
	private void selectLandscape(String partId) {
		if (myOnSelect != null) {
			myOnSelect.run(partId);
		}
	}

	/**
	 * Protected, so subclasses can change how the bitmap is written; an IOException from opening,
	 * flushing or closing the file propagates to importPicture.
	 */
	protected void exportBitmap(Bitmap bm, Bitmap.CompressFormat cf, int quality, String dstPath)
			throws IOException {
		FileOutputStream out = new FileOutputStream(dstPath);
		bm.compress(cf, quality, out);
		out.flush();
		out.close();
		String msg = "Picture imported to file, path: \"" + dstPath + "\"";
		D.p(msg);
	}

	public void setOnSelectHandler(OnSelect onSelect) {
		myOnSelect = onSelect;
	}

	/**
	 * Receives either a .ywlj file path or a "picture.<uuid>.jpg" id.
	 */
	public interface OnSelect {
		void run(String newLandscapePartId);
	}
}
