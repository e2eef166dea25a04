package yo.lib.stage.landscape;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.bitmap.BitmapRequestLoadTask;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;

/**
 * Loads a photo file, and an optional mask file of the same size, into a sprite tree whose root is
 * one image of the whole photo, named "photo". Where the mask is dark the photo turns transparent
 * (the mask's red channel becomes the alpha), so a sky can show through. The texture is made on
 * the renderer thread.
 */
public class PictureSeasonLoadTask extends SpriteTreeLoadTask {
	private String myPhotoUrl;
	private String myMaskUrl;
	private CompositeTask myBitmapsTask;
	private BitmapRequestLoadTask myPhotoTask;
	private BitmapRequestLoadTask myMaskTask;
	private ManualTask myTextureTask;

	public PictureSeasonLoadTask(PixiRenderer renderer, String photoUrl, String maskUrl) {
		super(renderer);
		myPhotoUrl = photoUrl;
		myMaskUrl = maskUrl;
		setName("PictureSeasonLoadTask, photo=" + photoUrl + ", mask=" + maskUrl);
	}

	@Override
	protected void doInit() {
		// The texture task is finished on the renderer thread, so this task waits for the tree.
		myTextureTask = new ManualTask();
		add(myTextureTask);

		myBitmapsTask = new CompositeTask();
		myPhotoTask = new BitmapRequestLoadTask(myPhotoUrl, false);
		myBitmapsTask.add(myPhotoTask);
		// Without a mask, only the photo is loaded.
		if (myMaskUrl != null) {
			myMaskTask = new BitmapRequestLoadTask(myMaskUrl, false);
			myBitmapsTask.add(myMaskTask);
		}
		myBitmapsTask.onFinishCallback = onBitmapsFinish;
		add(myBitmapsTask);
	}

	private Task.OnFinishListener onBitmapsFinish = new Task.OnFinishListener() {
		public void onFinish(TaskEvent e) {
			// The texture has to be created on the renderer thread, so the tree is built there.
			myRenderer.getThreadController().queueEvent(new Runnable() {
				public void run() {
					// The tree is built only when every load succeeded. The bitmaps are released
					// and the texture task is done either way, so this task always finishes.
					if (myBitmapsTask.isSuccess()) buildTree();
					myPhotoTask.releaseBitmap();
					if (myMaskTask != null) myMaskTask.releaseBitmap();
					myTextureTask.done();
				}
			});
		}
	};

	private void buildTree() {
		PixelBuffer photo = myPhotoTask.getBitmap();
		PixelBuffer mask = myMaskTask == null ? null : myMaskTask.getBitmap();
		int w = photo.getWidth();
		int h = photo.getHeight();
		// A mask of another size is dropped and the photo is used as loaded.
		if (mask != null && (mask.getWidth() != w || mask.getHeight() != h)) {
			D.severe("PictureSeasonLoadTask, mask size differs from the photo, mask skipped, mask=" + myMaskUrl);
			mask = null;
		}

		// A copy of its own: the loaded bitmaps are shared and handed back after this.
		PixelBuffer pb = new PixelBuffer(w, h);
		IntBuffer source = photo.getPixels();
		IntBuffer target = pb.getPixels();
		IntBuffer maskPixels = mask == null ? null : mask.getPixels();
		boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		for (int i = 0, n = w * h; i < n; i++) {
			int p = source.get(i);
			if (maskPixels != null) {
				// Bytes are R, G, B, A in memory: on a little endian device A is the high byte.
				int m = maskPixels.get(i);
				if (little) {
					// The photo's alpha is scaled by the mask's red, the low byte here. For
					// example, alpha 255 and red 128 give 128.
					int alpha = (p >>> 24) * (m & 0xff) / 255;
					p = (p & 0x00ffffff) | (alpha << 24);
				}
				else {
					// Here A is the low byte and R the high one.
					int alpha = (p & 0xff) * (m >>> 24) / 255;
					p = (p & 0xffffff00) | alpha;
				}
			}
			// An absolute put, so the buffer positions are left untouched.
			target.put(i, p);
		}

		BaseTexture texture = myRenderer.createTexture(pb);
		try {
			mySpriteTree = new SpriteTree(texture, createTreeJson(w, h));
		} catch (JSONException e) {
			// The error ends the task; the texture task is still done by the caller.
			errorFinish(e);
		}
	}

	private static JSONObject createTreeJson(int width, int height) throws JSONException {
		// The region covers the whole texture, so the photo is one image at 0, 0.
		JSONObject region = new JSONObject();
		region.put("x", "0");
		region.put("y", "0");
		region.put("width", Integer.toString(width));
		region.put("height", Integer.toString(height));
		JSONObject image = new JSONObject();
		image.put("type", "image");
		image.put("name", "photo");
		image.put("x", "0");
		image.put("y", "0");
		image.put("region", region);
		return image;
	}
}
