/*
 * Sizes and skins the TimeIndicator with a round-rectangle AlphaSkin and no transparent skin. Its
 * width depends on the system clock format, and tablets double both sides.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;

import yo.lib.ui.TimeIndicator;

class InitTimeIndicator extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		TimeIndicator self = (TimeIndicator)control;
		Scale9Image defaultSkin = new Scale9Image(theme.roundRectSkinTextures);
		AlphaSkin skin = new AlphaSkin(defaultSkin);
		skin.setDefaultAlpha(YoTheme.UI_ALPHA);
		skin.setDefaultColor(YoTheme.UI_COLOR);
		self.setDefaultSkin(skin);
		// Clears the transparent skin slot, so only the default skin is set on the indicator.
		self.setTransparentSkin(null);

		// 12-hour format needs room for the AM/PM suffix
		float w = 145 * DeviceProfile.dpiScale;
		if (!RsSystemContext.geti().getTimeFormat().is24Clock()) {
			w = 195 * DeviceProfile.dpiScale;
		}
		float h = 54 * DeviceProfile.dpiScale;


		// Both sides double on tablets, e.g. a 12-hour clock at dpiScale 1 gives 390 x 108 instead
		// of 195 x 54.
		if (DeviceProfile.isTablet) {
			h *= 2;
			w *= 2;
		}

		self.setSize(w, h);
	}

	InitTimeIndicator(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
