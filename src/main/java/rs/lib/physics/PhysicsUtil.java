package rs.lib.physics;

/**
 * Small physics formulas for scene effects.
 */
public class PhysicsUtil {
	/**
	 * Air density near the ground, kg per cubic metre.
	 */
	private static final float AIR_DENSITY = 1.2f;

	/**
	 * Wind pressure on a surface facing the wind, in newtons per square metre: half the air density
	 * times the speed squared times the drag coefficient (1.2 to 2 for a flat plate). It keeps the
	 * sign of the speed, so it pushes the way the wind blows; 10 m/s with coefficient 1.5 gives 90.
	 */
	public static float computeWindForce(float speedMps, float dragCoefficient) {
		// Squaring through speed * |speed| keeps the sign: -10 m/s with coefficient 1.5 gives -90.
		return 0.5f * AIR_DENSITY * speedMps * Math.abs(speedMps) * dragCoefficient;
	}
}
