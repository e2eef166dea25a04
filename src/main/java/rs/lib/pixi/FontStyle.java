package rs.lib.pixi;

/**
 * Text style of a BitmapText: the registered font name, the size (-1 keeps the font's own size)
 * and the alignment (BitmapText.LEFT, CENTER or RIGHT).
 */
public class FontStyle {

	public String fontName;
	public int fontSize = -1;
	/**
	 * Text is left-aligned unless set.
	 */
	public int align = BitmapText.LEFT;
}
