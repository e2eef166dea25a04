/*
 * Derives a perceived temperature from the temperature, humidity and wind objects the owner passes
 * in and shares. An explicitly provided custom value takes precedence over any computed result.
 * validate must be called after the inputs change: at or below 10 degrees it computes wind chill,
 * at or above 20 a heat index, and in between it uses the plain temperature. A missing input
 * leaves the value NaN with error "notProvided".
 */
package yo.lib.model.weather.model;

import yo.lib.model.yodata.YoNumber;

public class FeelsLikeTemperature extends YoNumber {
    /**
     * The temperature bounds are in Celsius, the humidity bound in percent and the wind bound in
     * km/h.
     */
    private static float
    		MIN_HEAT_INDEX_TEM = 20,
    		MIN_HUMIDITY_PERCENT = 40,
    		MAX_WIND_CHILL_TEM = 10,
    		MIN_WIND_CHILL_WIND_SPEED_KPH = 4.8f;
    
    private YoNumber myTemperature;
    private YoNumber myHumidity;
    private Wind myWind;
    /**
     * Holds a feels-like figure supplied by the data. It is cleared and copied together with the
     * number itself.
     */
    private YoNumber myCustomValue = new YoNumber();
    public FeelsLikeTemperature (YoNumber temperature, YoNumber humidity, Wind wind) {
    	myTemperature = temperature;
    	myHumidity = humidity;
    	myWind = wind;
    }
    
    @Override
	public void clear() {
		super.clear();
		myCustomValue.clear();
	}
    
    public void setContent(FeelsLikeTemperature fl) {
    	super.setNumber(fl);
    	myCustomValue.setNumber(fl.myCustomValue);
    }
    
    public YoNumber getCustomValue() {
    	return myCustomValue;
    }
    
    public void validate() {
    	// The reset comes first so that every early return leaves the value NaN with error
    	// "notProvided".
    	error = "notProvided";
    	value = Float.NaN;
    	if (myCustomValue.isProvided()) {
    		setValue(myCustomValue.getValue());
    		error = myCustomValue.error;
    		source = myCustomValue.source;
    		return;
    	}
    	if (myTemperature == null || myTemperature.error != null) return;
    	
    	float temp = myTemperature.getValue();
    	// A temperature of 15 falls in neither band, so the result is simply 15.
    	if (temp <= MAX_WIND_CHILL_TEM) {
    		if (myWind == null || myWind.speed.error != null) return;
    		temp = computeWindChill();
    	} else if (temp >= MIN_HEAT_INDEX_TEM) {
    		if (myHumidity == null || myHumidity.error != null) return;
    		temp = computeHeatIndex();
    	}
		setValue(temp);
		this.error = null;
	}
    
    private float computeWindChill() {
    	float temp = myTemperature.getValue(); // Celsius
    	float windSpeed = myWind.gustsSpeed.getValue();
    	if (Float.isNaN(windSpeed)) windSpeed = myWind.speed.getValue();
    	// Gusts are preferred over the mean speed, and the speed is converted from per second to
    	// per hour, so 5 becomes 18 km/h.
    	windSpeed = Math.abs(windSpeed)/1000.0f*3600.0f; // km/h
    	// A breeze of 4.8 km/h or less leaves the air temperature unchanged.
    	if (temp > MAX_WIND_CHILL_TEM || windSpeed <= MIN_WIND_CHILL_WIND_SPEED_KPH) {
    		return temp; 
    	}

    	double power = 0.16;
		double aPower =  Math.pow(windSpeed, power);
		final double a = 13.12, b = 0.6215;
		final double t1 = a + b*temp;
		final double c = 0.3965;
		final double c1 = -11.37;
		// For 0 degrees at 18 km/h, 18^0.16 is about 1.588, so the result is 13.12 - 11.37 ×
		// 1.588, or about -4.9.
		float windChill = (float) (t1 + c1*aPower + c*temp*aPower);

		return windChill;
    }
    
    private float computeHeatIndex() {
    	float temp = myTemperature.getValue();
    	float rh0 = myHumidity.getValue();
    	// rh0 is the stored fraction and is used below 27 degrees; rh is the same value in percent
    	// and feeds the regression.
    	float rh = rh0 * 100; // in percent
    	if (temp < MIN_HEAT_INDEX_TEM || rh < MIN_HUMIDITY_PERCENT) {
    		return temp; 
    	}
    	
    	if (temp < 27) {
        	// For 25 degrees and rh0 0.5, e is about 15.79, and the result is 15.79 × 0.393 +
        	// 14.175 + 3.94, or about 24.3.
        	float e = (float) (rh0*6.105*Math.exp((17.27*temp)/(237.7+temp)));
    		temp = (float) (e*0.393 + 0.567*temp + 3.94);
    		return temp;
    	}

		// Fahrenheit
		float f = (float) (1.8 * temp + 32);
		// The regression works in Fahrenheit and percent, and its result is converted back to
		// Celsius at the end.
		final double a1 = 2.04901523;
		final double b1 = 10.14333127;
		final double c1 = -0.22475541;
		final double f1 = -6.83783 * Math.pow(10, -3);
		final double f2 = -5.481717 * Math.pow(10, -2);
		final double f3 = 1.22874 * Math.pow(10, -3);
		final double f4 = 8.5282 * Math.pow(10, -4);
		final double f5 = -1.99 * Math.pow(10, -6);
		double hif2 = f1 * Math.pow(f, 2) + f2 * Math.pow(rh, 2) + f3 * Math.pow(f, 2) * rh + f4 * f * Math.pow(rh, 2) + f5 * Math.pow(f, 2) * Math.pow(rh, 2);
		float hif = (float) (-42.379 + a1 * f + b1 * rh + c1 * f * rh + hif2);

		temp = (float) ((hif - 32)/1.8);
		return temp;
    }

}
