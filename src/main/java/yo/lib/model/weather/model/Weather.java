/*
 * Holds one weather snapshot: raw readings plus feels-like, visibility and dew point values
 * derived from them. The raw readings are filled by reflectJson, setContent or clear. Each of
 * those, like every setter, only marks the snapshot invalid. apply then recomputes the derived
 * values and dispatches onChange once, so callers load data first and call apply afterwards.
 */
package yo.lib.model.weather.model;

import java.util.Iterator;

import org.json.JSONObject;

import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.util.StringUtil;

import yo.lib.model.yodata.YoDate;
import yo.lib.model.yodata.YoNumber;

public final class Weather {
    public static float 
    		CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS = 2,
    		DEFAULT_CLOUD_TRANSITION_TIME_HOURS = 0.5f;
    /**
     * True when the loaded data had content; the formatters show "?" while it is false.
     */
    public boolean have = false;
    public Signal onChange = new Signal();
    private boolean myExpired = false;
    private boolean myLimited = false;
    private String mySource;
    private String myError;
    /**
     * False means the derived values are stale and the next apply recomputes them.
     */
    private boolean myIsValid = true;
    public YoNumber temperature = new YoNumber();
    public WeatherSky sky = new WeatherSky();
    public Wind wind = new Wind();
    public YoNumber humidity = new YoNumber();
    public Pressure pressure = new Pressure();
    /**
     * The derived readings hold references to these same temperature, humidity, wind and sky
     * objects, so they see whatever is later loaded into them.
     */
    public DewPoint dewPoint = new DewPoint(temperature, humidity);
    public FeelsLikeTemperature feelsLikeTemperature = new FeelsLikeTemperature(temperature, humidity, wind);
    public SmartVisibility visibility = new SmartVisibility(sky);
    public YoNumber ultraVioletIndex = new YoNumber();
    public YoDate updateTime = new YoDate();
    public String providerId = null;
    public WeatherLink link;
    
    public void dispose() {
    }
    
	public void clear() {
		// myError, myExpired and myLimited keep their values; the derived values are rebuilt at
		// the next apply.
		invalidate();
		temperature.clear();
		feelsLikeTemperature.clear();
		sky.clear();
		wind.clear();
		humidity.clear();
		pressure.clear();
		visibility.raw.clear();
		ultraVioletIndex.clear();
		mySource = null;
		updateTime.clear();
		have = false;
	}
	
	public void setContent(Weather w) {
		invalidate();
		temperature.setNumber(w.temperature);
		feelsLikeTemperature.setContent(w.feelsLikeTemperature);
		sky.setContent(w.sky);
		wind.setContent(w.wind);
		humidity.setNumber(w.humidity);
		pressure.setContent(w.pressure);
		// Only the raw visibility is copied; the derived visibility is recomputed at apply.
		visibility.raw.set(w.visibility.raw);
		ultraVioletIndex.setNumber(w.ultraVioletIndex);
		mySource = w.getSource();
		updateTime.setDate(w.updateTime);
		have = w.have;
		// The expired and limited flags, providerId and link are not copied.
		myError = w.myError;
	}

	public void reflectJson(JSONObject data) {
		invalidate();
		if (data == null) {
			clear();
			return ;
		}
		
		JSONObject weatherJson = data;
		temperature.reflectJson(JsonUtil.getJson(weatherJson, "temperature"));
		// The "feelsLike" key fills only the custom value, which then takes precedence over the
		// computed value at validate.
		feelsLikeTemperature.getCustomValue().reflectJson(JsonUtil.getJson(weatherJson, "feelsLike"));
		sky.reflectJson(JsonUtil.getJson(weatherJson, "sky"));
		wind.reflectJson(JsonUtil.getJson(weatherJson, "wind"));
		humidity.reflectJson(JsonUtil.getJson(weatherJson, "humidity"));
		pressure.reflectJson(JsonUtil.getJson(weatherJson, "pressure"));
		visibility.raw.reflectJson(JsonUtil.getJson(weatherJson, "visibility"));
		ultraVioletIndex.reflectJson(JsonUtil.getJson(weatherJson, "uv"));
		updateTime.reflectJson(JsonUtil.getJson(weatherJson, "updateTime"));;
		have = JsonUtil.haveContent(weatherJson);
		myError = null;
		if (weatherJson.has("error")) {
			have = false;
			// keys other than the error one still count as content
			int keyCount = 0;
			// With keys {error} the count reaches 1 and the loop ends, so have stays false; with
			// {error, temperature} the second pass makes the count 2 and sets have to true.
			Iterator<String> keys = weatherJson.keys();
			while (keys.hasNext()) {
				if (++keyCount > 1) {
					have = true;
					break;
				}
				keys.next();
			}
			// The error id is taken from the "id" attribute of the "error" object.
			myError = JsonUtil.getAttribute(JsonUtil.getJson(weatherJson, "error"), "id");			
		}
	}

	
	public void setLimited(boolean v) {
		myLimited = v;
		invalidate();
	}
	
	public boolean getLimited() {
		return myLimited;
	}
	public YoNumber getTemperature1() {
		return temperature;
	}

	public final YoNumber getTemperature2() {
		return temperature;
	}

	public void apply() {
		// Does nothing unless something has invalidated the snapshot since the last apply, and
		// listeners hear only after the recompute.
		if (!myIsValid) {
			validate();
			onChange.dispatch(null);
		}
	}
	
	private void validate() {
		myIsValid = true;
		feelsLikeTemperature.validate();
		visibility.validate();
		dewPoint.validate();
	}
		
	public void invalidate() {
		myIsValid = false;
	}
	
	public void setSource(String source) {
		mySource = source;
		invalidate();
	}
	
	public String getSource() {
		return mySource;
	}
	
	public void setError(String error) {
		this.myError = error;
		invalidate();
	}
	
	public String getError() {
		return myError;
	}

	public void setExpired(boolean expired) {
		myExpired = expired;
		invalidate();
	}
	
	public boolean isExpired() {
		return myExpired;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (!have) {
			sb.append("no weather").append("\n");
		}
		
		if (temperature.isProvided()) {
			sb.append("temperature: " + Math.round(temperature.getValue())).append("\n");
		}
		if (feelsLikeTemperature.isProvided()) {
			sb.append("feels like: " + Math.round(feelsLikeTemperature.getValue())).append("\n");
		}
		
		if (sky.isProvided()) {
			String s = "" + sky;
			// Nested sections are indented with StringUtil.shift under their heading.
			s = StringUtil.shift(s);
			sb.append("sky:\n" + s).append("\n");
		}
		
		if (wind.isProvided()) {
			String s = "" + wind;
			s = StringUtil.shift(s);
			sb.append("wind:\n" + s).append("\n");
		}
		
		if (humidity.isProvided()) {
			sb.append("humidity: " + humidity).append("\n");
		}
		
		if (pressure.isProvided()) {
			sb.append("pressure: " + pressure).append("\n");
		}
		
		if (dewPoint.isProvided()) {
			sb.append("dew point: " + dewPoint).append("\n");
		}
		
		if (visibility.raw.isProvided()) {
			sb.append("visibility: " + visibility.raw).append("\n");
		}
		
		if (ultraVioletIndex.isProvided()) {
			sb.append("uv:" + ultraVioletIndex).append("\n");
		}
		
		if (myError != null) {
			sb.append("error: " + myError).append("\n");
		}
		if (mySource != null) {
			sb.append("source: " + mySource).append("\n");
		}
		if (updateTime.isProvided()) {
			sb.append("update time:" + updateTime).append("\n");
		}
		
		sb.append("\n");
		
		return sb.toString();
	}

}
