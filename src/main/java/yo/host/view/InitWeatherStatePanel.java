/*
 * Gives the WeatherStatePanel's reload button the reload image from the UI atlas, a zero pivot,
 * and an 88 dp square touch area. It then invalidates the panel so the panel takes up these
 * changes.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.lib.YoLibrary;
import yo.lib.ui.weather.WeatherStatePanel;

class InitWeatherStatePanel extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		WeatherStatePanel self = (WeatherStatePanel)control;
		YoLibrary yoLib = YoLibrary.getThreadInstance();
		TextureAtlas atlas = yoLib.uiAtlas;
		Sprite skin = atlas.createImage("reload");
		self.getReloadButton().setDefaultIcon(skin);
		// Zero times the scale is 0, so both pivot coordinates go to the origin at any density.
		self.getReloadButton().setPivotX(0 * DeviceProfile.dpiScale);

		self.getReloadButton().setPivotY(0 * DeviceProfile.dpiScale);

		self.getReloadButton().minTouchWidth = 88 * DeviceProfile.dpiScale;

		self.getReloadButton().minTouchHeight = 88 * DeviceProfile.dpiScale;

		if (DeviceProfile.isTablet) {
		}

		self.invalidate();
	}

	InitWeatherStatePanel(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
