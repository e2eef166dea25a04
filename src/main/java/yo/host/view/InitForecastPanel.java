/*
 * Sizes the forecast panel by device type and density, clears its tile container's skin, and gives
 * it the theme's background colour and alpha.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;

import yo.lib.ui.forecastPanel.ForecastPanel;

class InitForecastPanel extends RsTheme.InitHandler {
	InitForecastPanel(YoTheme theme) {
		this.theme = theme;
	}

	@Override
	public void init(RsControl control) {
		ForecastPanel self = (ForecastPanel)control;
		self.getTileContainer().setDefaultSkin(null);
		// Pixel sizes are floored to whole numbers, e.g. at dpiScale 1.33 the phone height is
		// floor(127.68) = 127; tablets use 140 and 228 dp instead of 96 and 148.
		float h = (float)Math.floor(96 * DeviceProfile.dpiScale);
		if (DeviceProfile.isTablet) {
			h = (float)Math.floor(140 * DeviceProfile.dpiScale);
		}
		self.setHeight(h);

		self.minCellWidth = (float)Math.floor(148 * DeviceProfile.dpiScale);
		if (DeviceProfile.isTablet) {
			self.minCellWidth = (float)Math.floor(228 * DeviceProfile.dpiScale);
		}

		self.background = YoTheme.UI_BACKGROUND;
		self.backgroundAlpha = YoTheme.UI_ALPHA;
	}

	private final YoTheme theme;
}
