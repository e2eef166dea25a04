package rs.lib.pixi;

/**
 * A mutable 2D point or vector.
 */
public class Point {

	public float x;
	public float y;

	public Point() {
		this(0, 0);
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Debug text only, e.g. "x=1.0, y=2.0".
	 */
	public String toString() {
		return "x=" + x + ", y=" + y;
	}
}
