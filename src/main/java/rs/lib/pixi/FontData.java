package rs.lib.pixi;

import android.util.SparseArray;

/**
 * A bitmap font: its glyphs (rs.lib.display.CharData) keyed by char code, the size it was drawn
 * at and its line height, both in font pixels.
 */
public class FontData {

	public final String face;
	public final int size;
	public final int lineHeight;
	/**
	 * Keys are char codes; a char with no entry has no glyph in this font.
	 */
	public final SparseArray chars;

	public FontData(String face, int size, int lineHeight, SparseArray chars) {
		this.face = face;
		this.size = size;
		this.lineHeight = lineHeight;
		this.chars = chars;
	}
}
