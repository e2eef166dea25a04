/*
 * Holds weather display preferences, namely wind direction style, pressure level and whether
 * not-provided parameters are shown. It broadcasts onChange only when apply is called, so the
 * setters alone notify no one.
 */
package yo.lib.ui.weather;

import rs.lib.event.Signal;

public class WeatherUi {
	public Signal onChange = new Signal();
	public static final String LINE_SPACE = "  ";
	public static final String PRESSURE_LEVEL_SEA = "sea";
	public static final String PRESSURE_LEVEL_LOCATION = "location";
	public static final String WIND_DIRECTION_STYLE_TEXT = "text";
	public static final String WIND_DIRECTION_STYLE_ARROW = "arrow";
	public boolean showNotProvidedParams = true;
	public boolean highlightPwsParams = true;
	private String myWindDirectionStyle = "arrow";
	private String myPressureLevel = "sea";
	
	public WeatherUi() {
	}
	
	public String formatErrorText(String text, String errorType) {
		// A null errorType returns null, the "notProvided" constant appends ":  ?" to the text,
		// and any other type returns the text unchanged.
		String result = text;
		if(errorType == null) {
			result = null;
		}
		else if(errorType == "notProvided") {
			result += ":  ?";
		}
		
		return result;
	}
	
	public boolean skip(String errorType) {
		boolean result = false;
		// Only not-provided parameters are skipped, and only when showNotProvidedParams is off.
		if(errorType == "notProvided" && showNotProvidedParams == false) {
			result = true;
		}
		
		return result;
	}
	
	public void setWindDirectionStyle(String value) {
		myWindDirectionStyle = value;
	}
	
	public String getWindDirectionStyle() {
		return myWindDirectionStyle;
	}

	public void setPressureLevel(String value) {
		myPressureLevel = value;
	}
	
	public String getPressureLevel() {
		return myPressureLevel;
	}

	public void apply() {
		// Dispatches null as the payload, so listeners must read the settings from this object.
		onChange.dispatch(null);
	}
}
