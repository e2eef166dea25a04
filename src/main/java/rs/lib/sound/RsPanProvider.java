package rs.lib.sound;

/**
 * Supplies the stereo pan (-1 left .. 1 right) for a sound at the moment it starts.
 */
public interface RsPanProvider {
	/**
	 * Asked at every start, so successive plays may get different pans.
	 */
	public float run();
}
