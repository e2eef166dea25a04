package rs.lib.pixi;

/**
 * A mutable axis-aligned rectangle. frameX and frameY are the texture atlas frame offsets of a
 * region (see TextureAtlas); they take no part in the geometry.
 */
public class Rectangle {

	public float x;
	public float y;
	public float width;
	public float height;

	public float frameX = 0;
	public float frameY = 0;

	public Rectangle() {
		this(0, 0, 0, 0);
	}

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Left and top edges are inside, right and bottom edges are outside.
	 */
	public boolean containsCoords(float px, float py) {
		// A rectangle with zero or negative width or height contains no point.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * Negative when exactly one side is negative. RenderCache treats any area <= 0 as no clipping.
	 */
	public float area() {
		return width * height;
	}

	/**
	 * Returns a new rectangle, empty (0, 0, 0, 0) when the two do not overlap.
	 */
	public Rectangle intersection(Rectangle r) {
		float left = Math.max(x, r.x);
		float top = Math.max(y, r.y);
		float right = Math.min(x + width, r.x + r.width);
		float bottom = Math.min(y + height, r.y + r.height);
		// Touching edges do not overlap: (0, 0, 10, 10) and (10, 0, 5, 5) give an empty rectangle.
		if (right <= left || bottom <= top) {
			return new Rectangle();
		}
		// frameX and frameY of the result stay 0.
		return new Rectangle(left, top, right - left, bottom - top);
	}

	public String toString() {
		return "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height;
	}
}
