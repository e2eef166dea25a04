package yo.lib.landscape.seaside.sea;

/**
 * A lane of the sea that boats cross: the depth range they sail at, the screen x range they run
 * over (unscaled units) and the steep the lane hides behind (null for the nearest lane, drawn on
 * top).
 */
public class ChannelInfo {
	/**
	 * Depth bounds. A larger z is farther, since a Boat is drawn at focalLength / z.
	 */
	public float z1;
	public float z2;
	/**
	 * Vertical offset range of the lane from Sea.BOAT_Y, unscaled units; 0 for every lane now.
	 */
	public float y1;
	public float y2;
	public float x1;
	public float x2;
	/**
	 * Steep name, or null to put the lane's boats on top.
	 */
	public String anchor;

	public ChannelInfo(float z1, float z2, float y1, float y2, float x1, float x2, String anchor) {
		this.z1 = z1;
		this.z2 = z2;
		this.y1 = y1;
		this.y2 = y2;
		this.x1 = x1;
		this.x2 = x2;
		this.anchor = anchor;
	}
}
