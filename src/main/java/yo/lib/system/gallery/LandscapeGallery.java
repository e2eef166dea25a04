/*
 * Lists every landscape file in the gallery folder and returns the one the user taps. onCreate
 * fills a list of Items through findLandscapes, which walks the folder tree depth first and reads
 * each file's name and photo path, then hands the list to Adapter for the grid. Adapter builds
 * each cell in getView and decodes the photo there on every call, keeping no cache. A tap sets
 * RESULT_OK and finishes the activity.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.YoLibrary;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Lets the user pick a landscape file (*.ywlj) from the landscape gallery folder on external
 * storage (YoLibrary.landscapeGalleryExternalStoragePath, subfolders included). Each file shows
 * with its photo and name. The picked file comes back as the result's data, a file Uri.
 */
public class LandscapeGallery extends Activity {
	/**
	 * Used as a divisor for the decode sample size: a 1024×768 photo gives 1024 / 256 = 4, so it
	 * is decoded at 256×192.
	 */
	private static final int THUMBNAIL_SIZE = 256;

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Item item = (Item) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(item.file));
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery);
		setTitle(RsLocale.get("Landscapes"));

		ArrayList<Item> items = new ArrayList<Item>();
		// The folder is relative to the external storage root; if it is missing, listFiles returns
		// null and the grid stays empty.
		findLandscapes(new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath), items);
		GridView gridView = (GridView) findViewById(R.id.image_gridview);
		// With no items, the grid shows the emptyResults view instead of a blank area.
		gridView.setEmptyView(findViewById(R.id.emptyResults));
		gridView.setAdapter(new Adapter(this, items));
		gridView.setOnItemClickListener(onItemClick);
	}

	/**
	 * A file that can't be read shows with its file name and no photo.
	 */
	private static void findLandscapes(File dir, ArrayList<Item> items) {
		File[] files = dir.listFiles();
		if (files == null) return;
		// Sorted by path, so the order is stable and a subfolder's files come at the subfolder's
		// place in its parent's order.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				findLandscapes(file, items);
				continue;
			}
			if (!file.getName().endsWith(".ywlj")) continue;
			// The Item exists before parsing, so a file that fails to parse still shows under its
			// file name.
			Item item = new Item(file);
			try {
				JSONObject json = JsonUtil.load(file);
				LandscapeInfo info = new LandscapeInfo();
				info.readJson(json);
				// The file's folder is given to the info before the photo URL is read from it.
				info.setDirUrl(file.getParent());
				if (info.getName() != null) item.name = info.getName();
				item.photoPath = info.getPhotoUrl();
			}
			catch (Exception e) {
				// Only logged; the item is still added below, with no photo.
				D.severe(e);
			}
			items.add(item);
		}
	}

	private static class Item {
		File file;
		String name;
		String photoPath;

		Item(File file) {
			this.file = file;
			name = file.getName();
		}
	}

	private static class Adapter extends ArrayAdapter<Item> {
		private LayoutInflater myInflater;

		Adapter(Context context, ArrayList<Item> items) {
			super(context, R.layout.gallery_item, items);
			myInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every field of a reused cell must be set again below.
			if (convertView == null) convertView = myInflater.inflate(R.layout.gallery_item, parent, false);
			Item item = getItem(position);
			((TextView) convertView.findViewById(R.id.gallery_picture_text)).setText(RsLocale.get(item.name));
			ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_picture);
			Bitmap thumbnail = item.photoPath != null ? loadThumbnail(item.photoPath) : null;
			if (thumbnail != null) imageView.setImageBitmap(thumbnail);
			else imageView.setImageDrawable(null);
			return convertView;
		}

		/**
		 * The photo scaled down by a whole factor to about THUMBNAIL_SIZE; null if it can't be read.
		 */
		private static Bitmap loadThumbnail(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass reads only the size into outWidth and outHeight. For an unreadable file
			// both are -1, so the factor becomes max(1, -1 / 256) = 1 and the second decode
			// returns null.
			BitmapFactory.decodeFile(path, options);
			// Integer division, so the factor is whole: a 1000 px photo gives 1000 / 256 = 3.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}
	}
}
