/*
 * Draws a fixed green quad, LINE_WIDTH scaled by screen density wide and 20 units tall.
 */
package yo.lib.ui.timeBar;

import rs.lib.DeviceProfile;
import rs.lib.pixi.Quad;

public class LiveMark extends Quad {
	public static final float LINE_WIDTH = 6;

	public LiveMark(TimeBar owner) {
		setSize(LINE_WIDTH * DeviceProfile.dpiScale, 20);
		setColor(0x2fa900);
	}
}
