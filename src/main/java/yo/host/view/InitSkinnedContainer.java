/*
 * Skins RsSkinnedContainer instances by name: info-panel gets the theme's solid UI quad, and
 * location-button gets the overlay skin that shows only when pressed.
 */
package yo.host.view;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.RsTheme;
import rs.lib.util.RsUtil;

class InitSkinnedContainer extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		RsSkinnedContainer skinnedContainer = (RsSkinnedContainer)control;

		// This handler gives no skin to a container with any other name.
		if (RsUtil.equal(skinnedContainer.name, "info-panel")) {
			skinnedContainer.setDefaultSkin(theme.createYoDefaultSkin());
		}
		else if (RsUtil.equal(skinnedContainer.name, "location-button")) {
			skinnedContainer.setDefaultSkin(theme.createOverlayAlphaSkin());
		}
	}

	InitSkinnedContainer(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
