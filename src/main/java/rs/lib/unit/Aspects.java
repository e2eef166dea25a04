/*
 * Defines the five aspect keys that unit systems map to unit ids, and adds them to ALL in
 * declaration order when the class is first loaded.
 */
package rs.lib.unit;

import java.util.ArrayList;

/**
 * Aspect constants.
 */
public class Aspects {
	public static final String TEMPERATURE = "temperature"; 
	public static final String WIND_SPEED = "wind_speed"; 
	public static final String PRESSURE = "pressure"; 
	public static final String DISTANCE = "distance";
	public static final String RAIN_RATE = "rain_rate";
	
	public static final ArrayList<String> ALL = new ArrayList<String>();
	
	static {
		ALL.add(TEMPERATURE);
		ALL.add(WIND_SPEED);
		ALL.add(PRESSURE);
		ALL.add(DISTANCE);
		ALL.add(RAIN_RATE);
	}
}
