/*
 * Registers unit conversions grouped by measurement, each group mapping a unit id either to the
 * marker "base" for the group's reference unit or to a Unit converting to and from it. Most units
 * are linear factors, while Fahrenheit and Beaufort use their own formulas. getUnitToGroupMap
 * builds a reverse index from unit id to the groups holding it, needed because ids such as "mm"
 * and "in" occur in several groups.
 */
package rs.lib.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rs.lib.D;

/**
 * Singleton
 * Map of all units grouped by their relevant measurements.
 */
public final class UnitMap {
	
	private static UnitMap ourInstance;
	private final Map GROUPS = new HashMap();
	private Map myUnitToGroupMap;
	
	private UnitMap() {
		// Logs a second construction but still goes on building the groups.
		if(ourInstance != null) {
			D.severe("UnitMap() called for the second time");
		}
		Map m;
		
		m = new HashMap();
		GROUPS.put("temperature", m);
		m.put("c", "base");
		m.put("f", new Unit() {

			public float toMetric(float value) {
				// For example, 212 f converts to (212 - 32) / 1.8 = 100 c.
				return (float)((value - 32)/1.8);
			}

			public float fromMetric(float value) {
				return 1.8f*value + 32;
			}
			
		});
		
		m = new HashMap();
		GROUPS.put("distance", m);
		m.put("m", "base");
		// Each factor is base units per one unit, so toMetric multiplies: 2 km gives 2000 m.
		m.put("mm", createFactorUnit(0.001f));
		m.put("cm", createFactorUnit(0.01f));
		m.put("km", createFactorUnit(1000));
		m.put("foot", createFactorUnit(0.3048f));
		m.put("mile", createFactorUnit(1609.3441f));
		m.put("in", createFactorUnit(0.0254f));

		m = new HashMap();
		GROUPS.put("rain_rate", m);
		m.put("mm", "base");
		m.put("in", createFactorUnit(25.4f));

		m = new HashMap();
		GROUPS.put("wind_speed", m);
		m.put("mps", "base");
		m.put("kph", createFactorUnit(0.2777777778f));
		m.put("mph", createFactorUnit(0.44704f));
		m.put("knot", createFactorUnit(0.514444444f));
		m.put("beaufort", createBeaufort());
		
		m = new HashMap();
		GROUPS.put("pressure", m);
		m.put("mbar", "base");
		m.put("mm", createFactorUnit(1.3332239f));
		// hpa is also marked "base", so it converts one-to-one with mbar.
		m.put("hpa", "base");
		// With the mm factor, 760 mm converts to 760 * 1.3332239, about 1013.25 mbar.
		m.put("in", createFactorUnit(33.8638868f));
	}
	
	public List getUnitGroups(String unitName) {
		// Returns null for a unit id that no group contains.
		return (List)getUnitToGroupMap().get(unitName);
	}
	
	public Map getGroup(String id) {
		return (Map)GROUPS.get(id);
	}
	
	private Map getUnitToGroupMap() {
		// Built on first call and cached; GROUPS is only filled in the constructor, so the cache
		// stays valid.
		if(myUnitToGroupMap != null) return myUnitToGroupMap;
		myUnitToGroupMap = new HashMap();
		Iterator it = GROUPS.keySet().iterator();
		while(it.hasNext()){
			String groupId = (String)it.next();
			Map group = (Map)GROUPS.get(groupId);
			Iterator itu = group.keySet().iterator();
			while(itu.hasNext()) {
				String unitId = (String)itu.next();
				List groups = (List)myUnitToGroupMap.get(unitId);
				if(groups == null) {
					groups = new ArrayList();
					myUnitToGroupMap.put(unitId, groups);
				}
				groups.add(groupId);
			}
		}
		return myUnitToGroupMap;
	}
	
	private static Object createFactorUnit(final double factor) {
		Unit r = new Unit() {

			public float fromMetric(float value) {
				// Dividing by the factor converts back, so 1000 m gives about 0.62 mile.
				return (float)(value/factor);
			}

			public float toMetric(float value) {
				return (float)(value*factor);
			}
			
		};
		return r;
	}
	
	private static Unit createBeaufort() {
		// Entry i is the upper speed bound in mps for level i; the lower bound of level 0 is fixed
		// at 0.2.
		final float[] mpsByBeaufort = new float[]{
			0.25f,
			0.95f,
			1.9f,
			3.35f,
			5.25f,
			7.75f,
			10.6f,
			13.75f,
			17.2f, 
			20.9f, 
			24.8f, 
			29.0f, 
			37.0f};
		
		Unit r = new Unit() {

			public float fromMetric(float value) {
				value = Math.abs(value);
				if(value <= 0.2f) return 0;
				for(int i = 0;i<mpsByBeaufort.length - 1;i++) {
					if(value <= mpsByBeaufort[i]) {
						float t = i==0 ? 0.2f : mpsByBeaufort[i-1];
						// Interpolates linearly inside the level, so 1.0 mps lands in level 2
						// between 0.95 and 1.9 and gives 2 + 0.05/0.95, about 2.05.
						float v = i + (value - t)/(mpsByBeaufort[i] - t); 
						return v;
					}
				}
				// Speeds above the level 12 threshold cap at level 12.
				return 12;
			}

			public float toMetric(float value) {
				if(value == 0) return 0;
				// Inverse interpolation, so level 2.5 gives 0.95 + 0.5 * (1.9 - 0.95) = 1.425 mps.
				int p0 = (int)Math.floor(value);
				int p1 = p0 + 1;
				// Levels of 12 and above return the last table entry, 37 mps.
				if(p1 >= mpsByBeaufort.length) {
					return mpsByBeaufort[mpsByBeaufort.length - 1];
				}
				float t = value - p0;
				float v0 = p0 == 0 ? 0.2f : mpsByBeaufort[p0 - 1];
				float r = v0 + t*(mpsByBeaufort[p0] - v0);
				return r;
			}
			
		};
		
		return r;
	}

	public static UnitMap geti() {
		if(ourInstance == null) {
			ourInstance = new UnitMap();
		}
		return ourInstance;
	}
}
