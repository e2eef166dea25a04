/*
 * Lays out a string as one sprite per glyph from a font's character data (advance, offsets,
 * kerning), wraps lines at an optional maximum width, shifts each line for left, center or right
 * alignment, and can draw a colored, offset copy of the glyphs as a shadow. Setting text, style or
 * maximum width only raises a dirty flag; the layout runs later in doUpdateTransform, or at once
 * when the width or height is read. Glyph and shadow sprites are pooled by index: later layouts
 * reuse them and hide the surplus instead of removing it. The shadow pass expects the visible
 * glyph sprites to form a prefix of the pool.
 */
package rs.lib.pixi;

import java.util.Vector;

import rs.lib.D;
import rs.lib.display.CharData;
import rs.lib.display.RsShadow;
import rs.lib.util.RsUtil;

public class BitmapText extends DisplayObjectContainer {

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private final DisplayObjectContainer mySpritesRoot;
	/**
	 * Glyph sprite pool, reused by index on every layout; entries past the last placed glyph are
	 * hidden, never removed.
	 */
	private final Vector mySprites = new Vector();
	/**
	 * For each laid-out line, the pool index of its first glyph; alignment appends one more entry
	 * equal to the total glyph count.
	 */
	private final Vector myLines = new Vector();
	/**
	 * Unscaled line widths in font units, parallel to myLines.
	 */
	private final Vector myLineWidths = new Vector();

	public FontStyle style;
	private boolean myShadowIsDirty = false;
	private final Vector myShadowSprites = new Vector();
	private RsShadow myShadow = null;
	private final LineIndex myLineIndex = new LineIndex();
	private float myWidth = 0;
	private float myHeight = 0;
	/**
	 * NaN turns wrapping off; otherwise getLine compares it with unscaled font-unit widths, not
	 * with scaled pixel widths.
	 */
	private float myMaxWidth = Float.NaN;

	private boolean myIsDirty;
	/**
	 * -1 defers to style.align; update lays out any value other than LEFT or RIGHT as centered.
	 */
	public int align = -1;
	private int myFiltering = -1;

	private String myText;

	private DisplayObjectContainer myShadowsRoot;
	/**
	 * Indices 4 to 6 hold the red, green and blue multipliers in 0..1 that setColor writes and
	 * getColor reads back; the same array is passed to every glyph sprite.
	 */
	private final float[] myColorTransform = new float[] { 0, 0, 0, 1, 1, 1, 1, 0 };

	public BitmapText(String text, FontStyle style) {

		super();

		// Lets DisplayObject.updateTransform call doUpdateTransform, where the deferred layout
		// runs.
		myUpdateIsEnable = true;

		mySpritesRoot = new DisplayObjectContainer();
		addChild(mySpritesRoot);
		
		setText(text);
		setStyle(style);
	}

	
	public void setText(String text) {
		
		// A null text is laid out as an empty string, and a stack trace is logged.
		if(text==null) {
			text = "";
			D.severeStackTrace("text is null");
		}
		
		// A relayout is scheduled only when RsUtil.equal reports a change.
		if (!RsUtil.equal(myText, text)) {
			myText = text;
			makeDirty();
		}
	}


	public String getText() {
		return myText;
	}
	

	private void setStyle(FontStyle value) {
		style = value==null?new FontStyle():value;
		makeDirty();
	}

	
	private void makeDirty() {
		myIsDirty = true;
	}


	/**
	 * Only stored; the next layout overwrites myWidth with the measured width, and setHeight
	 * behaves the same way.
	 */
	public void setWidth(float value) {

		if (myWidth != value)
			myWidth = value;
	}

	public float getWidth() {
		// Reading the size runs any pending layout, so a measurement is available before the first
		// frame is drawn.
		if (myIsDirty) {
			update();
			myIsDirty = false;
		}
		return myWidth;
	}

	public void setHeight(float value) {
		if (myHeight != value)
			myHeight = value;
	}

	public float getHeight() {
		if (myIsDirty) {
			update();
			myIsDirty = false;
		}
		return myHeight;
	}
	
	

	@Override
	public int getColor() {
		// Rebuilds the 0xRRGGBB value from the multipliers; after setColor(0xff8000) they are 1.0,
		// about 0.502 and 0, which give back 255<<16 | 128<<8 | 0.
		return myColorTransform==null?0xffffff:(((int)(myColorTransform[4]*255f)&0xff)<<16)|(((int)(myColorTransform[5]*255f)&0xff)<<8)|((int)(myColorTransform[6]*255f)&0xff);
	}

	
	public void setShadow(RsShadow value) {

		if (!RsUtil.equal(value, myShadow)) {
			myShadow = value;
			myShadowIsDirty = true;
		}
	}

	
	@Override
	public void setColor(int value) {
		super.setColor(value);
		myColorTransform[4] = ((value>>>16)&0xff)/255.f;
		myColorTransform[5] = ((value>>8)&0xff)/255.f;
		myColorTransform[6] = ((value>>0)&0xff)/255.f;

		// Only visible sprites are recolored; a hidden pooled sprite gets the current array again
		// when update reuses it.
		int count = mySprites.size();
		for (int index = 0; index < count; index++) {
			Sprite sprite = (Sprite) mySprites.get(index);
			if (sprite.isVisible())
				sprite.setColorTransform(myColorTransform);
		}
	}
	
	
	@Override
	protected void doUpdateTransform() {

		if (myIsDirty) {
			update();
			myIsDirty = false;
		}

		// Runs after the layout step because update marks the shadow dirty so that it copies the
		// new glyph positions.
		if (myShadowIsDirty) {
			updateShadow();
			myShadowIsDirty = false;
		}
	}

	/**
	 * Finds the next line starting at lineBegin and writes its half-open range [first, last) into
	 * lineIndex, returning false once lineBegin has reached the end of the text. It measures width
	 * the same way update places glyphs, so wrapping and drawing only agree while the two loops
	 * stay in step.
	 */
	private boolean getLine(int lineBegin, int itemsCount, FontData font, LineIndex lineIndex) {

		int index = lineBegin;
		{
			char c;
			for (; index < itemsCount; index++) {
				c = myText.charAt(index);
				if (c != ' ' && c != '\n')
					break;
			}
		}

		// only blanks are left, the line starts at its begin then
		if (index >= itemsCount)
			index = lineBegin;

		// This is reached only when lineBegin is already at or past the end; if only blanks
		// remain, they form a final line.
		if (index >= itemsCount)
			return false;

		int first = index;
		float lineWidth = 0;
		float maxLineWidth = myMaxWidth;
		int prevChar = -1;
		for (; index < itemsCount; index++) {

			char c = myText.charAt(index);

			// At a newline, the line ends just after its last character that is not a space, CR or
			// LF; in the usual case first is such a character, so the method returns here.
			if ('\n' == c) {
				for (int i = index; i >= first; i--) {
					c = myText.charAt(i);
					if ('\r' != c) {
						if (' ' != c) {
							if ('\n' != c) {
								lineIndex.first = first;
								lineIndex.last = i + 1;
								return true;
							}
						}
					}
				}
			}

			int code = c;
			CharData charData = (CharData) font.chars.get(code, null);

			// Characters with no glyph data add no width and reset no kerning.
			if (charData == null)
				continue;

			if (prevChar != -1) {
				if (charData.kerning.get(prevChar, 0) != 0) {
					lineWidth += charData.kerning.get(prevChar);
				}
			}

			lineWidth += charData.xAdvance;

			prevChar = code;

			if (!Float.isNaN(maxLineWidth)) {

				// The break happens only at a space after first; a single word wider than the
				// limit runs on until a newline or the end of the text.
				if (lineWidth > maxLineWidth) {
					// break the line at the last space before the overflow
					for (int i = index - 1; i > first; i--) {
						if (' ' == myText.charAt(i)) {
							lineIndex.first = first;
							lineIndex.last = i;
							return true;
						}
					}
				}
			}
		}

		lineIndex.first = first;
		lineIndex.last = itemsCount;

		return true;
	}

	private void update() {

		FontData font = Stage.getThreadInstance().getFontManager().getFont(style.fontName);
		if (font == null)
			return;

		int itemsCount = myText.length();

		myLines.clear();
		myLineWidths.clear();

		int maxSpritesCount = mySprites.size();
		int spriteIndex = 0;

		// A fontSize of -1 keeps the font's native size; fontSize 24 on a size-32 font gives a
		// scale of 0.75, applied to positions and sprite scale alike.
		float scale = (style.fontSize == -1) ? 1.f : ((float) style.fontSize / font.size);

		float maxLineWidth = 0;

		float yPos = 0;
		int lineBegin = 0;
		// At most 100 lines are laid out; any further text is not shown.
		for (int i = 0; i < 100; i++) {

			if (!getLine(lineBegin, itemsCount, font, myLineIndex))
				break;

			myLines.add(spriteIndex);

			int charIndex = myLineIndex.first;
			float lineWidth = 0;
			int prevChar = -1;

			for (; charIndex < myLineIndex.last; charIndex++) {

				char c = myText.charAt(charIndex);

				int code = c;

				CharData charData = (CharData) font.chars.get(code, null);
				if (charData == null)
					continue;

				if (prevChar != -1) {
					if (charData.kerning.get(prevChar, 0) != 0) {
						lineWidth += charData.kerning.get(prevChar);
					}
				}

				Sprite sprite;
				// A pool slot is created only when every existing sprite is already used in this
				// pass; otherwise the old sprite is retextured.
				boolean spriteIsNew = spriteIndex >= maxSpritesCount;
				if (spriteIsNew) {
					sprite = new Sprite(charData.texture);
					sprite.filtering = myFiltering;
					mySprites.add(sprite);
					mySpritesRoot.addChild(sprite);
				}

				sprite = (Sprite) mySprites.get(spriteIndex);
				if (!spriteIsNew) {
					sprite.setTexture(charData.texture);
				}
				
				// Offsets and the running pen position are in font units and are scaled together,
				// so kerning and advance scale with the glyph.
				sprite.setX((charData.xOffset + lineWidth) * scale);
				sprite.setY((charData.yOffset + yPos) * scale);
				sprite.setScaleX(scale);
				sprite.setScaleY(scale);
				sprite.setColorTransform(myColorTransform);
				sprite.setVisible(true);

				lineWidth += charData.xAdvance;

				spriteIndex++;

				prevChar = code;
			}

			myLineWidths.add(lineWidth);

			maxLineWidth = Math.max(lineWidth, maxLineWidth);

			// last is exclusive, so this skips the character at last, either the break space or
			// the first blank after the trimmed line; getLine skips any further leading blanks.
			lineBegin = myLineIndex.last + 1;

			yPos += font.lineHeight;
		}

		if (maxSpritesCount > spriteIndex) {
			
			for (int i = spriteIndex; i < maxSpritesCount; i++) {
				Sprite sprite = (Sprite) mySprites.get(i);
				sprite.setVisible(false);
			}
		}

		// The height counts whole line heights, so three lines at lineHeight 40 with scale 0.5
		// give 60.
		myWidth = maxLineWidth * scale;
		myHeight = yPos * scale;

		myShadowIsDirty = true;

		final int styleAlign = (this.align == -1) ? style.align : align;

		if (styleAlign != LEFT) {

			// The sentinel lets line i cover the sprites from myLines[i] up to myLines[i + 1].
			myLines.add(spriteIndex);

			int linesCount = myLines.size() - 1;
			for (int i = 0; i < linesCount; i++) {

				int first = (Integer) myLines.get(i);
				int last = (Integer) myLines.get(i + 1);
				float lineWidth = ((Float) myLineWidths.get(i));

				// The line is moved so that it ends at x = 0 for RIGHT or is centered on x = 0
				// otherwise; a width of 100 at scale 0.5 shifts it by -50 or -25.
				float dx = (styleAlign == RIGHT) ? (-lineWidth * scale) : (-((lineWidth / 2) * scale));

				for (int k = first; k < last; k++) {
					Sprite sprite = (Sprite) mySprites.get(k);
					sprite.setX(sprite.getX() + dx);
				}
			}
		}
	}

	/**
	 * Mirrors the visible glyph sprites into a pool of shadow sprites, each offset by the shadow's
	 * x and y, or hides every shadow sprite when there is no shadow.
	 */
	private void updateShadow() {
		
		if (myShadow == null) {
			int shadowSpritesCount = myShadowSprites.size();
			for (int i = 0; i < shadowSpritesCount; i++) {
				Sprite shadowSprite = (Sprite) myShadowSprites.get(i);
				shadowSprite.setVisible(false);
			}
		} else {
			int spritesCount = mySprites.size();
			int i = 0;

			// Counting stops at the first hidden sprite; update keeps placed glyphs in front, so
			// this gives the number of glyphs laid out.
			while (i < spritesCount) {

				Sprite sprite = (Sprite) mySprites.get(i);
				if (!sprite.isVisible())
					break;

				i++;
			}
			int visibleCount = i;

			int shadowSpritesCount = myShadowSprites.size();
			for (i = 0; i < visibleCount; i++) {

				Sprite sprite = (Sprite) mySprites.get(i);
				Texture texture = sprite.getTexture();
				final boolean spriteIsNew = i >= shadowSpritesCount;
				if (spriteIsNew) {
					Sprite shadowSprite = new Sprite(texture);
					myShadowSprites.add(shadowSprite);

					if (myShadowsRoot == null) {
						myShadowsRoot = new DisplayObjectContainer();
						// The shadow container is created on first use and placed at child index
						// 0, ahead of the glyph container.
						addChildAt(myShadowsRoot, 0);
					}
					myShadowsRoot.addChild(shadowSprite);

				}

				Sprite shadowSprite = (Sprite) myShadowSprites.get(i);
				if(!spriteIsNew) {
					shadowSprite.setTexture(texture);
				}
				shadowSprite.setX(sprite.getX() + myShadow.x);
				shadowSprite.setY(sprite.getY() + myShadow.y);
				shadowSprite.setScaleX(sprite.getScaleX());
				shadowSprite.setScaleY(sprite.getScaleY());
				shadowSprite.setColor(myShadow.color);
				shadowSprite.setAlpha(myShadow.alpha);
				shadowSprite.setVisible(true);

			}

			if (shadowSpritesCount > visibleCount) {
				for (i = visibleCount; i < shadowSpritesCount; i++) {
					Sprite shadowSprite = (Sprite) myShadowSprites.get(i);
					shadowSprite.setVisible(false);
				}
			}
		}
	}

	public void setMaxWidth(float value) {
		if (myMaxWidth != value) {
			myMaxWidth = value;
			makeDirty();
		}
	}

	
	/**
	 * Only sprites created after this call take the value; existing pooled sprites keep their
	 * filtering.
	 */
	public void setFiltering(int filtering) {
		myFiltering = filtering;
	}


	
}
