/*
 * Styles the button named leftButton with the shared button metrics, wider side padding, a
 * landscape icon from the UI atlas, and the overlay skin that stays invisible until pressed.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.lib.YoLibrary;

class InitLeftButton extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		RsButton button = (RsButton) control;
		theme.defaultInitButton(button);
		int padding = theme.getHeaderButtonPadding();
		// Replaces the 16 dp side padding from defaultInitButton with 14 * 2 = 28 dp, e.g. 56 px
		// at dpiScale 2; top and bottom padding stay at 8 dp.
		button.setPaddingLeft(padding * 2 * DeviceProfile.dpiScale);
		button.setPaddingRight(padding * 2 * DeviceProfile.dpiScale);

		YoLibrary yoLib = YoLibrary.getThreadInstance();
		TextureAtlas atlas = yoLib.uiAtlas;
		Sprite icon = new Sprite(atlas.createTexture("landscape"));
		button.setDefaultIcon(icon);

		button.setDefaultSkin(theme.createOverlayAlphaSkin());
	}

	InitLeftButton(YoTheme parent) {
		this.theme = parent;
	}

	private final YoTheme theme;
}
