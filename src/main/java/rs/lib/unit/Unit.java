package rs.lib.unit;

/**
 * A unit of a UnitMap group, converting values to and from the group's base unit.
 */
public interface Unit {
	/**
	 * From this unit to the group's base unit; fromMetric() goes back.
	 */
	public float toMetric(float value);

	public float fromMetric(float value);
}
