package rs.lib.bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Decoded image pixels, 4 bytes per pixel in R, G, B, A byte order, ready for a GL_RGBA upload.
 * The buffer is direct, so it lives in the native heap until it is released and collected.
 */
public class PixelBuffer {

	private int myWidth;
	private int myHeight;
	private IntBuffer myPixels;

	public PixelBuffer(int width, int height) {
		myWidth = width;
		myHeight = height;
		// At 4 bytes a pixel, 256x128 takes 131072 bytes. The size is an int product, so width *
		// height must stay below 2^29.
		myPixels = ByteBuffer.allocateDirect(4 * width * height).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	/**
	 * Drops the pixels; getPixels() returns null afterwards.
	 */
	public void release() {
		// The native memory goes only when nothing else holds the buffer and it is collected.
		myPixels = null;
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}

	public IntBuffer getPixels() {
		return myPixels;
	}
}
