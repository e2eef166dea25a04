/*
 * Builds three textures over the same base texture as the source, each a slice of the source frame
 * laid end to end along one axis, so drawing them in order rebuilds the frame. The third slice's
 * length is whatever the frame has left after the first two.
 */
package rs.lib.texture;

import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;

/**
 * A texture cut into three parts along one direction: the first and third keep their size, the
 * second is the one to stretch. Region sizes are in texture pixels.
 */
public class Scale3Textures {

	public static final String DIRECTION_HORIZONTAL = "horizontal";
	public static final String DIRECTION_VERTICAL = "vertical";

	public final Texture texture;
	public final float firstRegionSize;
	public final float secondRegionSize;
	public final String direction;

	public final Texture first;
	public final Texture second;
	public final Texture third;

	public Scale3Textures(Texture texture, float firstRegionSize, float secondRegionSize) {
		this(texture, firstRegionSize, secondRegionSize, DIRECTION_HORIZONTAL);
	}

	public Scale3Textures(Texture texture, float firstRegionSize, float secondRegionSize, String direction) {
		this.texture = texture;
		this.firstRegionSize = firstRegionSize;
		this.secondRegionSize = secondRegionSize;
		this.direction = direction;

		Rectangle f = texture.getFrame();
		// Only the exact string "vertical" cuts along the height; any other direction value cuts
		// along the width.
		if (DIRECTION_VERTICAL.equals(direction)) {
			float thirdRegionSize = f.height - firstRegionSize - secondRegionSize;
			first = cut(texture, f.x, f.y, f.width, firstRegionSize);
			second = cut(texture, f.x, f.y + firstRegionSize, f.width, secondRegionSize);
			third = cut(texture, f.x, f.y + firstRegionSize + secondRegionSize, f.width, thirdRegionSize);
		}
		else {
			// E.g. frame x=10, width=100, first 20, second 50: the slices start at x=10, 30 and
			// 80, and the third is 100-20-50=30 wide.
			float thirdRegionSize = f.width - firstRegionSize - secondRegionSize;
			first = cut(texture, f.x, f.y, firstRegionSize, f.height);
			second = cut(texture, f.x + firstRegionSize, f.y, secondRegionSize, f.height);
			third = cut(texture, f.x + firstRegionSize + secondRegionSize, f.y, thirdRegionSize, f.height);
		}
	}

	/**
	 * The new frame is in base-texture pixels, which is why the offsets above add the source
	 * frame's x and y.
	 */
	private static Texture cut(Texture texture, float x, float y, float width, float height) {
		return new Texture(texture.getBaseTexture(), new Rectangle(x, y, width, height));
	}
}
