package rs.lib.display;

import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.texture.Scale3Textures;

/**
 * Three-slice image: along its direction the two end parts keep their length and the middle part
 * stretches; across it all three are scaled to the image's thickness. Starts at the texture's
 * size.
 */
public class Scale3Image extends SizeableImage {
	private final Sprite[] myParts = new Sprite[3];
	private final boolean myIsHorizontal;

	public Scale3Image(Scale3Textures textures) {
		// Any direction other than DIRECTION_VERTICAL, null included, counts as horizontal, since
		// equals on the constant is false for it.
		myIsHorizontal = !Scale3Textures.DIRECTION_VERTICAL.equals(textures.direction);
		Texture[] t = {textures.first, textures.second, textures.third};
		float length = 0;
		for (int i = 0; i < 3; i++) {
			myParts[i] = new Sprite(t[i]);
			addChild(myParts[i]);
			Rectangle frame = t[i].getFrame();
			length += myIsHorizontal ? frame.width : frame.height;
		}
		// Only the first part gives the starting thickness; the other parts are scaled to it in
		// doLayout.
		Rectangle frame = t[0].getFrame();
		if (myIsHorizontal) {
			myWidth = length;
			myHeight = frame.height;
		} else {
			myWidth = frame.width;
			myHeight = length;
		}
		doLayout();
	}

	@Override
	protected void doLayout() {
		// Runs on every size change; the parts are laid end to end from 0 along the direction.
		float thickness = myIsHorizontal ? myHeight : myWidth;
		float length = myIsHorizontal ? myWidth : myHeight;
		Rectangle firstFrame = myParts[0].getTexture().getFrame();
		float textureThickness = myIsHorizontal ? firstFrame.height : firstFrame.width;
		// Ends keep their proportions, e.g. a 40x10 cap in a 20 high image becomes 80x20.
		float k = textureThickness == 0 ? 0 : thickness / textureThickness;
		float first = frameLength(0) * k;
		float last = frameLength(2) * k;
		// Too short for both ends: the ends share the length and the middle disappears.
		if (first + last > length) {
			// Both ends shrink by the same factor: ends of 30 and 10 in a length of 20 become 15
			// and 5. A zero sum gives factor 0, not a division by zero.
			float shrink = (first + last) == 0 ? 0 : length / (first + last);
			first *= shrink;
			last *= shrink;
		}
		// Zero when the ends had to be shrunk, since they then fill the length exactly.
		float middle = length - first - last;
		placePart(0, 0, first, thickness);
		placePart(1, first, middle, thickness);
		placePart(2, first + middle, last, thickness);
	}

	private float frameLength(int index) {
		Rectangle frame = myParts[index].getTexture().getFrame();
		return myIsHorizontal ? frame.width : frame.height;
	}

	private void placePart(int index, float position, float length, float thickness) {
		Sprite part = myParts[index];
		Rectangle frame = part.getTexture().getFrame();
		float w = myIsHorizontal ? length : thickness;
		float h = myIsHorizontal ? thickness : length;
		part.setX(myIsHorizontal ? position : 0);
		part.setY(myIsHorizontal ? 0 : position);
		// A zero-size frame gets scale 0 instead of a division by zero.
		part.setScaleX(frame.width == 0 ? 0 : w / frame.width);
		part.setScaleY(frame.height == 0 ? 0 : h / frame.height);
	}
}
