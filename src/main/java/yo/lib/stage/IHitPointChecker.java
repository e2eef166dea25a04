package yo.lib.stage;

/**
 * Tells whether a point, in the checker's own coordinates, hits its content.
 */
public interface IHitPointChecker {
	/**
	 * Stage coordinates must be converted into the checker's space before the call.
	 */
	boolean hitTestPoint(float x, float y);
}
