/*
 * Holds a rendered glyph bitmap, its metrics, and kerning values cached per right-hand char code.
 */
package rs.lib.freetype;

import android.util.SparseIntArray;

public class Glyph {

	public byte[] bitmap;
	public int pitch;
	public int width;
	public int height;
	public int xOffset;
	public int yOffset;
	public int xAdvance;
	public SparseIntArray kerning = new SparseIntArray();

}
