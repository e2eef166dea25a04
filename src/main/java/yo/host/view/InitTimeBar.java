/*
 * Configures the TimeBar and its parts. The bar gets a solid UI skin and a height and gaps that
 * depend on device type; the time layer gets a three-slice stripe and a live mark; the cursor gets
 * live and current skins; and the temperature layer gets its font and height.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale3Image;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Sprite;

import yo.lib.ui.timeBar.TemperatureLayer;
import yo.lib.ui.timeBar.TimeBar;
import yo.lib.ui.timeBar.TimeBarCursor;

class InitTimeBar extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		TimeBar bar = (TimeBar)control;
		Quad skin = theme.createYoDefaultSkin();
		bar.setSkin(skin);

		// Heights and gaps are floored to whole pixels. At dpiScale 1.5 the phone bar is 192 tall
		// with side gap 75 and gap 12, while a tablet bar is 255 tall with side gap 120 and the
		// same gap.
		float h = (float)Math.floor(128 * DeviceProfile.dpiScale);
		bar.sideGap = (float)Math.floor(50 * DeviceProfile.dpiScale);
		bar.gap = (float)Math.floor(8 * DeviceProfile.dpiScale);
		if (DeviceProfile.isTablet) {
			h = (float)Math.floor(170 * DeviceProfile.dpiScale);
			bar.sideGap = (float)Math.floor(80 * DeviceProfile.dpiScale);
			bar.gap = (float)Math.floor(8 * DeviceProfile.dpiScale);
		}
		bar.setHeight(h);

		Sprite liveMarkSkin = new Sprite(theme.liveMarkTexture);
		liveMarkSkin.name = "liveMark";

		Scale3Image stripe = new Scale3Image(theme.timeStripeSkinTextures);

		bar.getTimeLayer().setStripe(stripe);
		bar.getTimeLayer().setLiveMark(liveMarkSkin);

		TimeBarCursor cursor = bar.getCursor();
		Sprite liveSkin = new Sprite(theme.timeCursorLiveTexture);
		cursor.setLiveSkin(liveSkin);
		Sprite currentSkin = new Sprite(theme.timeCursorCurrentTexture);
		cursor.setCurrentSkin(currentSkin);

		TemperatureLayer temperatureLayer = bar.getTemperatureLayer();
		temperatureLayer.fontName = "medium";
		// This height is not floored, so at dpiScale 1.5 the layer is 64.5 tall.
		float tlh = 43 * DeviceProfile.dpiScale;
		if (DeviceProfile.isTablet) {
			tlh = 48 * DeviceProfile.dpiScale;
		}
		temperatureLayer.setHeight(tlh);

		bar.getTimeLayer().fontName = "mini-time";
	}

	InitTimeBar(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
