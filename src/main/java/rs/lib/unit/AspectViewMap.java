package rs.lib.unit;

import java.util.HashMap;

/**
 * Number of decimal digits shown for an aspect in a given unit.
 */
public class AspectViewMap {

	/**
	 * Aspect id to a map from unit id to the digit count, an Integer.
	 */
	private HashMap myMap;

	public AspectViewMap() {
		myMap = new HashMap();
		HashMap m;

		// Only units listed here get decimals; everything else is shown as a whole number.
		m = new HashMap();
		myMap.put(Aspects.PRESSURE, m);
		// Pressure in inches is a small number near 30, so it needs two digits to show a change.
		m.put("in", 2);

		// Trends are small differences, so they keep one more digit than the pressure itself.
		m = new HashMap();
		myMap.put("pressure_trend", m);
		m.put("mbar", 1);
		m.put("hpa", 1);
		m.put("mm", 1);
		m.put("in", 2);

		m = new HashMap();
		myMap.put(Aspects.DISTANCE, m);
		m.put("mile", 1);

		m = new HashMap();
		myMap.put(Aspects.RAIN_RATE, m);
		m.put("mm", 1);
		m.put("in", 2);
	}

	public int getDecimalDigitCount(String aspect, String unit) {
		HashMap m = (HashMap) myMap.get(aspect);
		if (m == null) return 0;
		Integer r = (Integer) m.get(unit);
		return r == null ? 0 : r.intValue();
	}
}
