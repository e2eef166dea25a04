package rs.lib.gl;

import android.graphics.Bitmap;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

import rs.lib.bitmap.PixelBuffer;

/**
 * Texture helpers.
 */
public class TextureUtil {

	/**
	 * Copies the bitmap's pixels into a new PixelBuffer, as R, G, B, A bytes (not premultiplied).
	 * The bitmap is left as it is.
	 */
	public static PixelBuffer createPixelBufferFromBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		// One ARGB int per pixel, row by row, with no padding, since the stride is the width.
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);

		// The buffer's ints are in native byte order, so the int that puts R first in memory
		// differs: 0xAABBGGRR on little endian, 0xRRGGBBAA on big endian.
		boolean littleEndian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			if (littleEndian) {
				// Swaps the R and B bytes and keeps A and G, so 0xAARRGGBB becomes 0xAABBGGRR.
				argb[i] = (c & 0xff00ff00) | ((c >> 16) & 0xff) | ((c & 0xff) << 16);
			}
			else {
				// Moves A from the top byte to the bottom, so 0xAARRGGBB becomes 0xRRGGBBAA.
				argb[i] = (c << 8) | (c >>> 24);
			}
		}

		PixelBuffer pixelBuffer = new PixelBuffer(width, height);
		IntBuffer pixels = pixelBuffer.getPixels();
		pixels.put(argb);
		// Rewinds so that a reader starts at the first pixel.
		pixels.position(0);
		return pixelBuffer;
	}
}
