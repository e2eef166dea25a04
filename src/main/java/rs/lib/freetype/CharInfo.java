/*
 * Holds a glyph's atlas texture, its placement offsets and its advance.
 */
package rs.lib.freetype;

import rs.lib.pixi.Texture;

public class CharInfo {
	
	public Texture texture;
	public int xOffset;
	public int yOffset;
	public int xAdvance;

}
