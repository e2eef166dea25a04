/*
 * Cuts the source frame into nine textures over the same base texture. x0..x2 and y0..y2 are the
 * column and row starts in base-texture pixels, found by adding the grid to the frame origin. The
 * right column and bottom row get whatever size the frame has left.
 */
package rs.lib.texture;

import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;

/**
 * A texture cut into a 3x3 grid. scale9Grid is the centre part, relative to the texture's frame,
 * in texture pixels: corners keep their size, edges stretch along one axis, the centre along both.
 */
public class Scale9Textures {

	public final Texture texture;
	public final Rectangle scale9Grid;

	public final Texture topLeft;
	public final Texture topCenter;
	public final Texture topRight;
	public final Texture middleLeft;
	public final Texture middleCenter;
	public final Texture middleRight;
	public final Texture bottomLeft;
	public final Texture bottomCenter;
	public final Texture bottomRight;

	public Scale9Textures(Texture texture, Rectangle scale9Grid) {
		this.texture = texture;
		this.scale9Grid = scale9Grid;

		Rectangle f = texture.getFrame();
		float x0 = f.x;
		// Grid coordinates are relative to the frame, so the frame origin is added to these
		// positions but not to the widths and heights below.
		float x1 = f.x + scale9Grid.x;
		float x2 = x1 + scale9Grid.width;
		float y0 = f.y;
		float y1 = f.y + scale9Grid.y;
		float y2 = y1 + scale9Grid.height;
		float leftW = scale9Grid.x;
		float centerW = scale9Grid.width;
		// E.g. frame (0,0,64,32) and grid (8,4,48,24): columns start at 0, 8 and 56 with widths 8,
		// 48 and 8; rows start at 0, 4 and 28 with heights 4, 24 and 4.
		float rightW = f.width - leftW - centerW;
		float topH = scale9Grid.y;
		float middleH = scale9Grid.height;
		float bottomH = f.height - topH - middleH;

		topLeft = cut(texture, x0, y0, leftW, topH);
		topCenter = cut(texture, x1, y0, centerW, topH);
		topRight = cut(texture, x2, y0, rightW, topH);
		middleLeft = cut(texture, x0, y1, leftW, middleH);
		middleCenter = cut(texture, x1, y1, centerW, middleH);
		middleRight = cut(texture, x2, y1, rightW, middleH);
		bottomLeft = cut(texture, x0, y2, leftW, bottomH);
		bottomCenter = cut(texture, x1, y2, centerW, bottomH);
		bottomRight = cut(texture, x2, y2, rightW, bottomH);
	}

	private static Texture cut(Texture texture, float x, float y, float width, float height) {
		return new Texture(texture.getBaseTexture(), new Rectangle(x, y, width, height));
	}
}
