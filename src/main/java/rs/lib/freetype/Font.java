/*
 * Rasterizes glyphs from a Face into the "reserved" region of a texture atlas and caches one
 * CharInfo per char code. Glyphs are packed left to right in rows with one pixel of padding
 * between them, and each row is as tall as its tallest glyph. The cursor fields are shared with
 * FontReloadListener, which rewinds them and empties the cache when the texture manager starts a
 * reload.
 */
package rs.lib.freetype;

import android.util.SparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import rs.lib.D;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;
import rs.lib.pixi.TextureManager;
import rs.lib.texture.TextureAtlas;

public class Font {
	
	public final Signal onReloadFont = new Signal();
	
	private EventListener myReloadListener = new FontReloadListener(this);

	private TextureManager myTextureManager;
	private Face myFace;
	/**
	 * Height of the tallest glyph in the current row; it sets how far the cursor drops at the next
	 * row wrap.
	 */
	int myMaxCharHeight = 0;
	SparseArray myChars = new SparseArray();
	private BaseTexture myBaseTexture;
	final int myRegionX;
	final int myRegionY;
	private final int myRegionW;
	private final int myRegionH;
	int myTexPosX;
	int myTexPosY;
	
	private static final int TEXTURE_PADDING = 1;
	
	
	public Font(Face face, TextureManager textureManager, TextureAtlas textureAtlas) {
		myTextureManager = textureManager;
		myTextureManager.onReloadStarted.add(myReloadListener);
		
		myFace = face;
		
		Rectangle region = textureAtlas.getRegion("reserved");
		
		myRegionX = (int) region.x;
		myRegionY = (int) region.y;
		myRegionW = (int) region.width;
		myRegionH = (int) region.height;
		
		myBaseTexture = textureAtlas.getTexture();
		myBaseTexture.memoryPolicy = 1;
		
		myTexPosX = myRegionX;
		myTexPosY = myRegionY;
		myMaxCharHeight = 0;
	}
	
	
	public CharInfo getCharInfo(int charCode) {
		
		CharInfo info = (CharInfo) myChars.get(charCode);
		if (info == null) {
			info = createCharInfo(charCode);
			myChars.put(charCode, info);
		}
		
		return info; 
	}
	
	
	public int getKerning(int leftCharCode, int rightCharCode) {
		return myFace.getKerning(leftCharCode, rightCharCode);
	}
	
	
	private CharInfo createCharInfo(int charCode) {
		Glyph glyph = myFace.getGlyph(charCode);
		CharInfo info = new CharInfo();
		
		info.xAdvance = glyph.xAdvance;
		info.xOffset = glyph.xOffset;
		info.yOffset = glyph.yOffset;
		
		// Wraps to a new row when the glyph plus padding would reach the right edge of the region;
		// when it would reach the bottom edge, packing starts again from the top-left corner.
		if (myTexPosX + glyph.width + TEXTURE_PADDING >= myRegionX + myRegionW) {
			// Example: with region x 0, region width 256, cursor x 250 and glyph width 10, the sum
			// 250 + 10 + 1 = 261 reaches 256, so the glyph starts a new row at x 0.
			myTexPosX = myRegionX;
			myTexPosY += myMaxCharHeight + TEXTURE_PADDING;
			myMaxCharHeight = 0;
		}
		if (myTexPosY + glyph.height + TEXTURE_PADDING >= myRegionY + myRegionH) {
			// Cached entries that point into the old layout are dropped, so later lookups
			// rasterize those glyphs again.
			myChars.clear();
			myTexPosX = myRegionX;
			myTexPosY = myRegionY;
			myMaxCharHeight = 0;
		}
		
		// Each pixel takes 4 bytes, so the direct buffer holds width * height ints.
		IntBuffer buffer = ByteBuffer.allocateDirect(4 * glyph.width * glyph.height).asIntBuffer();
		((Buffer) buffer).position(0);
		
		for (int y = 0; y < glyph.height; ++y) {
			for (int x = 0; x < glyph.width; ++x) {
				// Rows are read with pitch as the stride, which drops any padding in the bitmap.
				// OR-ing with 0xffffff00 keeps the coverage byte in the low 8 bits and sets the
				// other 24; for example, byte 0x80 gives 0xffffff80.
				int pixel = glyph.bitmap[x + glyph.pitch * y] | 0xffffff00;
				buffer.put(x + glyph.width * y, pixel);
			}
		}
		
		myTextureManager.texSubImage2D(myBaseTexture, myTexPosX, myTexPosY, glyph.width, glyph.height, buffer);
		Rectangle rectangle = new Rectangle(myTexPosX, myTexPosY, glyph.width, glyph.height);
		info.texture = new Texture(myBaseTexture, rectangle);

		D.severe("posX: " + myTexPosX + ", posY: " + myTexPosY + ", char: " + (char) charCode + ", advance: " + glyph.xAdvance);
		
		myTexPosX += glyph.width + TEXTURE_PADDING;
		myMaxCharHeight = Math.max(glyph.height, myMaxCharHeight);
		
		return info;
	}
	
}
