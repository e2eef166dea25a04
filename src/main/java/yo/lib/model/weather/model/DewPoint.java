package yo.lib.model.weather.model;

import yo.lib.model.yodata.YoNumber;

/**
 * Dew point in °C, computed from the temperature and the relative humidity (a fraction) with the
 * Magnus formula; not provided when either is missing.
 */
public class DewPoint extends YoNumber {
	private static final float A = 17.27f, B = 237.7f;

	private YoNumber myTemperature;
	private YoNumber myHumidity;

	public DewPoint(YoNumber temperature, YoNumber humidity) {
		myTemperature = temperature;
		myHumidity = humidity;
	}

	/**
	 * The value is computed only here, so call again whenever the temperature or the humidity
	 * changes.
	 */
	public void validate() {
		float t = myTemperature.getValue();
		float rh = myHumidity.getValue();
		// rh is a fraction, e.g. 50 % is 0.5. Zero or less has no logarithm, so the value becomes
		// NaN.
		if (myTemperature.error != null || myHumidity.error != null || Float.isNaN(t) || Float.isNaN(rh) || rh <= 0) {
			setValue(Float.NaN);
			return;
		}
		// e.g. 20 °C at 0.5 gives about 9.3 °C
		double gamma = A * t / (B + t) + Math.log(rh);
		setValue((float) (B * gamma / (A - gamma)));
	}
}
