/*
 * Keeps seven named unit systems, each mapping the five aspects to unit ids, and turns aspect
 * values into display text. formatAspect treats its input as being in the cwf system's unit,
 * converts it through UnitConverter to the selected system's unit or a caller-given one, rounds it
 * to the digit count from AspectViewMap, then adds a sign and a unit postfix. selectUnitSystem
 * swaps the active system and moves the change listener to it, so its later changes are
 * re-dispatched through onChange. geti creates one shared instance on first call.
 */
package rs.lib.unit;

import java.util.ArrayList;
import java.util.HashMap;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.util.MathUtil;
import rs.lib.util.RsUtil;

/**
 * Utilities to format units into appropriate text view.
 * Also performing unit conversion.
 */
public class UnitManager {
	
	public static final String SYSTEM_CWF = "cwf";
	public static final String SYSTEM_US = "us";
	public static final String SYSTEM_METRIC = "metric";
	public static final String SYSTEM_UK = "uk";
	public static final String SYSTEM_FINLAND = "finland";
	public static final String SYSTEM_RUSSIA = "russia";
	public static final String SYSTEM_CUSTOM = "custom";
	
	private static UnitManager ourInstance;
	private String myUnitSystemId = SYSTEM_US;
	private UnitSystem myUnitSystem;
	private AspectViewMap myAspectViewMap;
	private ArrayList myUnitSystems;
	private HashMap myUnitSystemsMap;
	/**
	 * Fires when selectUnitSystem switches systems, and after such a switch whenever the newly
	 * selected system dispatches its own onChange.
	 */
	public Signal onChange;
	
	private EventListener onUnitSystemChange = new EventListener() {

		public void onEvent(Event event) {
			D.p("UnitManager.onUnitSystemChange()");
			onChange.dispatch(null);
		}
	};
	
	public UnitManager() {
		createMyUnitSystems();
		myAspectViewMap = new AspectViewMap();
		
		// Needs createMyUnitSystems to have filled the map first, which is why it runs at the top
		// of the constructor.
		myUnitSystem = (UnitSystem)myUnitSystemsMap.get(myUnitSystemId);
		onChange = new Signal();
	}
	
	public String formatAspect(String aspect, float value) {
		return formatAspect(aspect, value, true, null);
	}
	
	public String formatAspect(String aspect, float value, boolean usePostfix) {
		return formatAspect(aspect, value, usePostfix, null);
	}

	public String formatAspect(String aspect, float value, boolean usePostfix, String customUnit) {
		String unitAspect = aspect;
		// Only the unit lookup and conversion use the pressure unit; the original aspect string
		// still goes to getDecimalDigitCount.
		if (RsUtil.equal(aspect, "pressure_trend")) {
			unitAspect = Aspects.PRESSURE;
		}
		UnitSystem cwfSystem = (UnitSystem)myUnitSystemsMap.get(SYSTEM_CWF);
		String unit = customUnit != null ? customUnit : myUnitSystem.getUnit(unitAspect);
		
		String cwfUnit = cwfSystem.getUnit(unitAspect);
		// For example, temperature in the US system converts from the cwf unit "c" to "f".
		value = UnitConverter.geti().convert(cwfUnit, unit, value);
		int digitCount = myAspectViewMap.getDecimalDigitCount(aspect, unit);
		
		// find sign
		float r = Math.round(value) > 0 ? 1 : -1;
		if(digitCount > 0) {
			double factor = Math.pow(10, digitCount);
			// Sign of the value rounded at the shown precision, so with one digit -0.04 becomes
			// round(-0.4) = 0 and no minus sign is printed.
			r = Math.signum((float)Math.round(value*factor)); 
		}
		String s = MathUtil.format(Math.abs(value), digitCount);
		// A value that rounds to zero prints as "0" with no sign.
		if(digitCount == 0 && Math.round(value) == 0) {
			r = 0;
			s = "0";
		}
		
		// format sign
		if(aspect != Aspects.TEMPERATURE && r < 0) s = "-" + s;
		if(aspect == Aspects.TEMPERATURE) {
			if(r > 0) { 
				// A plus sign is added only for Celsius, so 5 in "c" gives "+5°C" while 41 in "f"
				// gives "41°F".
				s = (RsUtil.equal(unit, "c") ? "+" : "") + s;
			} else if(r < 0) {
				s = "-" + s; 
			}
			if(usePostfix) {
				// Any unit other than "f", including a custom one, gets the °C postfix.
				s = s + (RsUtil.equal(unit, "f") ? "°F" : "°C");
			}
		} else if(usePostfix) {
			String postfix = "";
			// Inches get no space before their postfix; every other unit is separated by one
			// space.
			if(unit != "in") {
				postfix += " ";
			}
			postfix += Units.getPostfix(unit);
			s = s + postfix;
		}
		
		return s;
	}

	public UnitSystem selectUnitSystem(String systemId) {
		// Re-selecting the current id returns it without dispatching onChange.
		if(myUnitSystemId == systemId) return myUnitSystem;
		UnitSystem system = (UnitSystem)myUnitSystemsMap.get(systemId);
		// An unknown id is logged and the current system stays selected.
		if(system == null) {
			D.severe("UnitSystem not found");
			return myUnitSystem;
		}
		// Unsubscribe from the old system before subscribing to the new one so only the selected
		// system's changes reach onChange.
		myUnitSystem.onChange.remove(onUnitSystemChange);
		myUnitSystemId = systemId;
		myUnitSystem = system;
		
		system.onChange.add(onUnitSystemChange);
			
		onChange.dispatch(null);
		return myUnitSystem;
	}
	
	public UnitSystem getUnitSystem() {
		// Looks the system up by id instead of returning the cached field; both give the same
		// object after any selection.
		return (UnitSystem)myUnitSystemsMap.get(myUnitSystemId);
	}
	
	public UnitSystem getUnitSystem(String systemId) {
		return (UnitSystem)myUnitSystemsMap.get(systemId);
	}
	
	private void createMyUnitSystems() {
		// The list keeps creation order; the map built from it at the end allows lookup by id.
		myUnitSystems = new ArrayList();
		HashMap map;
		// CWF system, the source units for formatAspect()
		map = new HashMap();
		map.put(Aspects.TEMPERATURE, "c");
		map.put(Aspects.WIND_SPEED, "mps");
		map.put(Aspects.PRESSURE, "mbar");
		map.put(Aspects.DISTANCE, "m");
		map.put(Aspects.RAIN_RATE, "mm");
		myUnitSystems.add(new UnitSystem(SYSTEM_CWF, map));
		// US system
		map = new HashMap();
		map.put(Aspects.TEMPERATURE, "f");
		map.put(Aspects.WIND_SPEED, "mph");
		map.put(Aspects.PRESSURE, "in");
		map.put(Aspects.DISTANCE, "mile");
		map.put(Aspects.RAIN_RATE, "in");
		myUnitSystems.add(new UnitSystem(SYSTEM_US, map));
		// Metric system
		map = new HashMap();
		map.put(Aspects.TEMPERATURE, "c");
		map.put(Aspects.WIND_SPEED, "kph");
		map.put(Aspects.PRESSURE, "hpa");
		map.put(Aspects.DISTANCE, "km");
		map.put(Aspects.RAIN_RATE, "mm");
		myUnitSystems.add(new UnitSystem(SYSTEM_METRIC, map));

		// UK
		map = new HashMap();
		map.put(Aspects.TEMPERATURE, "c");
		map.put(Aspects.WIND_SPEED, "mph");
		map.put(Aspects.PRESSURE, "mbar");
		map.put(Aspects.DISTANCE, "mile");
		map.put(Aspects.RAIN_RATE, "mm");
		myUnitSystems.add(new UnitSystem(SYSTEM_UK, map));

		// Finland
		map = new HashMap();
		map.put(Aspects.TEMPERATURE, "c");
		map.put(Aspects.WIND_SPEED, "mps");
		map.put(Aspects.PRESSURE, "hpa");
		map.put(Aspects.DISTANCE, "km");
		map.put(Aspects.RAIN_RATE, "mm");
		myUnitSystems.add(new UnitSystem(SYSTEM_FINLAND, map));

		// Russia
		map = new HashMap();
		map.put(Aspects.TEMPERATURE, "c");
		map.put(Aspects.WIND_SPEED, "mps");
		map.put(Aspects.PRESSURE, "mm");
		map.put(Aspects.DISTANCE, "km");
		map.put(Aspects.RAIN_RATE, "mm");
		myUnitSystems.add(new UnitSystem(SYSTEM_RUSSIA, map));
		
		// custom
		map = new HashMap();
		// The custom system starts with the same units as the cwf system.
		map.put(Aspects.TEMPERATURE, "c");
		map.put(Aspects.WIND_SPEED, "mps");
		map.put(Aspects.PRESSURE, "mbar");
		map.put(Aspects.DISTANCE, "m");
		map.put(Aspects.RAIN_RATE, "mm");
		myUnitSystems.add(new UnitSystem(SYSTEM_CUSTOM, map));
		
		myUnitSystemsMap = new HashMap();
		
		for(int i=0;i<myUnitSystems.size();i++) {
			UnitSystem system = (UnitSystem)myUnitSystems.get(i);
			myUnitSystemsMap.put(system.getId(), system);
		}
	}

	public String detectUnitSystemIdForSystemLocale() {
		// Falls back to metric when no locale check matches; the checks run in order, so US
		// English wins over the later ones.
		String r = UnitManager.SYSTEM_METRIC;
		if(RsLocale.isUsEnglish()) {
			r = SYSTEM_US;
		}
		else if(RsLocale.isUkEnglish()) {
			r = SYSTEM_UK;
		}
		else if(RsLocale.isCisLanguage()) {
			r = SYSTEM_RUSSIA;
		} else if(RsLocale.isFinnish()) {
			r = SYSTEM_FINLAND;
		}
		return r;
	}

	/**
	 * Returns unit manager singleton
	 * @return unit manager
	 */
	public static UnitManager geti() {
		if (ourInstance == null) {
			ourInstance = new UnitManager();
		}
		return ourInstance;
	}
	
}
