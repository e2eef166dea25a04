package rs.lib.pixi;

/**
 * Small math helpers of the renderer.
 */
public class Util {

	/**
	 * Identity 3x3 matrix.
	 */
	public static float[] createMat3x3() {
		// Row- and column-major layouts are the same for the identity.
		return new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
	}

	/**
	 * Identity 4x4 matrix, column-major as GL expects it.
	 */
	public static float[] createMat4x4() {
		return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	}

	/**
	 * Example: min(3, -1, 7, 2) = -1.
	 */
	public static float min(float a, float b, float c, float d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	/**
	 * Example: max(3, -1, 7, 2) = 7.
	 */
	public static float max(float a, float b, float c, float d) {
		return Math.max(Math.max(a, b), Math.max(c, d));
	}
}
