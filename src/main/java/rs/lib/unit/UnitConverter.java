package rs.lib.unit;

import java.util.List;
import java.util.Map;

import rs.lib.D;
import rs.lib.util.RsUtil;

/**
 * Singleton
 * Converts a value between two units of the same UnitMap group, going through the group's base unit.
 */
public class UnitConverter {

	private static UnitConverter ourInstance;

	/**
	 * Converts value given in fromUnit into toUnit.
	 * Unit ids found in several groups ("mm", "in") resolve to the first group both units share.
	 * Units with no common group leave the value unchanged.
	 */
	public float convert(String fromUnit, String toUnit, float value) {
		// Equal ids return the value untouched, without any lookup.
		if (RsUtil.equal(fromUnit, toUnit)) return value;
		UnitMap map = UnitMap.geti();
		// A null unit skips the lookup and ends up in the not-found branch.
		List fromGroups = fromUnit == null ? null : map.getUnitGroups(fromUnit);
		List toGroups = toUnit == null ? null : map.getUnitGroups(toUnit);
		if (fromGroups == null || toGroups == null) {
			D.severe("UnitConverter.convert(), unit not found, fromUnit=" + fromUnit + ", toUnit=" + toUnit);
			return value;
		}
		// The order of fromGroups decides which group is used when both units share several.
		for (int i = 0; i < fromGroups.size(); i++) {
			String groupId = (String) fromGroups.get(i);
			if (!toGroups.contains(groupId)) continue;
			Map group = map.getGroup(groupId);
			// For the base unit, stored as a string, toMetric() and fromMetric() pass the value
			// through.
			float metric = toMetric(group.get(fromUnit), value);
			return fromMetric(group.get(toUnit), metric);
		}
		D.severe("UnitConverter.convert(), no common group, fromUnit=" + fromUnit + ", toUnit=" + toUnit);
		return value;
	}

	/**
	 * The base unit of a group is stored as the "base" string and needs no conversion.
	 */
	private static float toMetric(Object unit, float value) {
		if (unit instanceof Unit) return ((Unit) unit).toMetric(value);
		return value;
	}

	private static float fromMetric(Object unit, float value) {
		if (unit instanceof Unit) return ((Unit) unit).fromMetric(value);
		return value;
	}

	public static UnitConverter geti() {
		if (ourInstance == null) {
			ourInstance = new UnitConverter();
		}
		return ourInstance;
	}
}
