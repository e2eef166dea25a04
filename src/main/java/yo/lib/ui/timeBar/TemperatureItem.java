package yo.lib.ui.timeBar;

/**
 * One temperature label of the time bar: the hour of the day it stands at and the temperature it
 * shows (NaN leaves it hidden).
 */
public class TemperatureItem {
	/**
	 * A float, so a label can stand between whole hours, for example 13.5.
	 */
	public float realHour;
	public float temperature;

	public TemperatureItem(float realHour, float temperature) {
		this.realHour = realHour;
		this.temperature = temperature;
	}
}
