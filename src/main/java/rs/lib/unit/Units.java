package rs.lib.unit;

import java.util.HashMap;

import rs.lib.D;

/**
 * Display labels of the unit ids used in UnitMap and the unit systems.
 */
public class Units {

	/**
	 * Unit id to the label shown after a value.
	 */
	private static final HashMap POSTFIXES = new HashMap();

	static {
		// temperature
		POSTFIXES.put("c", "°C");
		POSTFIXES.put("f", "°F");
		// distance; "mm" and "in" also stand for rain rate and pressure, so their labels stay generic
		POSTFIXES.put("m", "m");
		POSTFIXES.put("mm", "mm");
		POSTFIXES.put("cm", "cm");
		POSTFIXES.put("km", "km");
		POSTFIXES.put("foot", "ft");
		POSTFIXES.put("mile", "mi");
		// the inch mark follows the number with no space, see UnitManager.formatAspect()
		POSTFIXES.put("in", "\"");
		// wind speed
		POSTFIXES.put("mps", "m/s");
		POSTFIXES.put("kph", "km/h");
		POSTFIXES.put("mph", "mph");
		POSTFIXES.put("knot", "kn");
		POSTFIXES.put("beaufort", "Bft");
		// pressure
		POSTFIXES.put("mbar", "mbar");
		POSTFIXES.put("hpa", "hPa");
	}

	/**
	 * Returns the label for a unit id, e.g. "kph" gives "km/h". An unknown id is returned as it is.
	 */
	public static String getPostfix(String unitId) {
		// A null id finds nothing either, so it is reported and returned as null.
		String r = (String) POSTFIXES.get(unitId);
		if (r == null) {
			D.severe("Units.getPostfix(), unknown unit, id=" + unitId);
			// Falling back to the id keeps something readable on screen while the log names the
			// missing label.
			return unitId;
		}
		return r;
	}
}
