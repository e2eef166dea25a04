package rs.lib.display;

import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.texture.Scale9Textures;

/**
 * Nine-slice image: corners keep their size, edges stretch along their side and the centre
 * stretches both ways. Starts at the texture's size.
 */
public class Scale9Image extends SizeableImage {
	/**
	 * Row-major: top-left, top, top-right, left, centre, right, bottom-left, bottom, bottom-right.
	 */
	private final Sprite[] myParts = new Sprite[9];

	public Scale9Image(Scale9Textures textures) {
		Texture[] t = {textures.topLeft, textures.topCenter, textures.topRight, textures.middleLeft, textures.middleCenter,
				textures.middleRight, textures.bottomLeft, textures.bottomCenter, textures.bottomRight};
		for (int i = 0; i < 9; i++) {
			myParts[i] = new Sprite(t[i]);
			addChild(myParts[i]);
		}
		// Only the top row gives the widths and only the left column gives the heights.
		myWidth = columnWidth(0) + columnWidth(1) + columnWidth(2);
		myHeight = rowHeight(0) + rowHeight(1) + rowHeight(2);
		doLayout();
	}

	@Override
	protected void doLayout() {
		// Four edges per side, so part (row, col) spans xs[col] to xs[col + 1] and ys[row] to
		// ys[row + 1].
		float[] xs = slice(columnWidth(0), columnWidth(2), myWidth);
		float[] ys = slice(rowHeight(0), rowHeight(2), myHeight);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				Sprite part = myParts[row * 3 + col];
				Rectangle frame = part.getTexture().getFrame();
				part.setX(xs[col]);
				part.setY(ys[row]);
				// A zero-size frame gets scale 0 instead of a division by zero.
				part.setScaleX(frame.width == 0 ? 0 : (xs[col + 1] - xs[col]) / frame.width);
				part.setScaleY(frame.height == 0 ? 0 : (ys[row + 1] - ys[row]) / frame.height);
			}
		}
	}

	/**
	 * Edges of the three slices along one side. When the side is shorter than both caps, the caps
	 * share it and the middle is empty.
	 */
	private float[] slice(float first, float last, float length) {
		if (first + last > length) {
			float k = (first + last) == 0 ? 0 : length / (first + last);
			first *= k;
			last *= k;
		}
		// Caps of 30 and 10 on a side of 20 give the edges 0, 15, 15, 20.
		return new float[] {0, first, length - last, length};
	}

	/**
	 * Top-row widths; the other rows are taken to have the same column widths.
	 */
	private float columnWidth(int col) {
		return myParts[col].getTexture().getFrame().width;
	}

	private float rowHeight(int row) {
		return myParts[row * 3].getTexture().getFrame().height;
	}
}
