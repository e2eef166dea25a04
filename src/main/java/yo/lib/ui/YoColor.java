/*
 * Holds named int colour constants for shared use across the UI; the class has no state or
 * behaviour beyond these static final fields.
 */
package yo.lib.ui;

public class YoColor {
	public static final int LIVE = 0x2FA900;
	public static final int LIVE_LIGHT = 0x42F000;
	public static final int BRAND_COLOR = 0x00007DB0;
	public static final int ERROR_COLOR_NOT_PROVIDED = 0x5A5A5A;
	public static final int ERROR_COLOR = 0xE21D1D;
	public static final int LIVE_BACKGROUND = 0x82CB66;
	public static final int HOLIDAY_RED_BACKGROUND = 0xCF7566;
	public static final int HOLIDAY_RED = 0xAF1900;
	public static final int PWS_DATA_COLOR = 0x002643;
	public static final int OUTDATED_WEATHER_COLOR = 0x813D01;
	public static final int CALENDAR_WEATHER = 0xD1D5E7;
	public static final int ORANGE = 0xE7A80E;
	public static final int LIGHT_GRAY = 0xCCCCCC;
}
