/*
 * Gives TemperatureIndicator its expand-mark nine-slice skin, a size scaled to density, and a
 * touch area larger than that size.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;

import yo.lib.ui.TemperatureIndicator;

class InitTemperatureIndicator extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		TemperatureIndicator self = (TemperatureIndicator)control;
		self.setExpandSkin(new Scale9Image(theme.temperatureIndicatorWithExpandMarkSkinTextures));

		float w = DeviceProfile.dpiScale * 280;
		float h = 90 * DeviceProfile.dpiScale;
		if (DeviceProfile.isTablet) {
			// Tablets enlarge both sides by 1.4, but the 80 dp touch margin below is added
			// unscaled: at dpiScale 2 the size is 784 x 252 and the touch area is 944 x 412.
			float k = 1.4f;
			w *= k;
			h *= k;
		}
		self.setSize(w, h);
		self.minTouchHeight = h + 80 * DeviceProfile.dpiScale;
		self.minTouchWidth = w + 80 * DeviceProfile.dpiScale;
	}

	InitTemperatureIndicator(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
