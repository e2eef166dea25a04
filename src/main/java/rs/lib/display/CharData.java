package rs.lib.display;

import android.util.SparseIntArray;

import rs.lib.pixi.Texture;

/**
 * One glyph of a bitmap font: its texture, placement offsets and advance, and the kerning to apply
 * when it follows another character (keyed by that character's code).
 */
public class CharData {
	public Texture texture;
	public int xOffset;
	public int yOffset;
	public int xAdvance;
	/**
	 * It is keyed by the preceding character's code; SparseIntArray.get() gives 0 for a missing
	 * pair.
	 */
	public SparseIntArray kerning;
}
