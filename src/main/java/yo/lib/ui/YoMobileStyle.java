package yo.lib.ui;

import rs.lib.display.RsShadow;

/**
 * Look shared by texts drawn straight over the stage, with no skin behind them.
 */
public class YoMobileStyle {
	/**
	 * Half-transparent black, one pixel down and right, so light text stays readable on a bright
	 * sky.
	 */
	public static RsShadow shadow = new RsShadow(0x000000, 0.5f);
}
