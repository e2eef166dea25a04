/*
 * Resets the Font's packing cursor and glyph cache when a texture reload starts, then signals
 * onReloadFont with no payload.
 */
package rs.lib.freetype;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class FontReloadListener implements EventListener {
	
	final Font font;
	
	FontReloadListener(Font font) {
		
		this.font = font;
	}

	@Override
	public void onEvent(Event event) {
		
		font.myTexPosX = font.myRegionX;
		font.myTexPosY = font.myRegionY;
		font.myMaxCharHeight = 0;
		font.myChars.clear();
		
		font.onReloadFont.dispatch(null);
	}

}
