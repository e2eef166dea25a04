/*
 * Styles the button named rightButton the same way as leftButton; only the icon differs, the
 * ic_more_vert_white_24dp texture from the UI atlas.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.lib.YoLibrary;

class InitRightButton extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		RsButton button = (RsButton) control;
		theme.defaultInitButton(button);

		int padding = theme.getHeaderButtonPadding();
		// The padding from getHeaderButtonPadding (14) is doubled and scaled to 28 dp per side,
		// replacing the 16 dp from defaultInitButton.
		button.setPaddingLeft(padding * 2 * DeviceProfile.dpiScale);
		button.setPaddingRight(padding * 2 * DeviceProfile.dpiScale);

		YoLibrary yoLib = YoLibrary.getThreadInstance();
		TextureAtlas atlas = yoLib.uiAtlas;
		Sprite icon = new Sprite(atlas.createTexture("ic_more_vert_white_24dp"));
		button.setDefaultIcon(icon);

		button.setDefaultSkin(theme.createOverlayAlphaSkin());
	}

	InitRightButton(YoTheme parent) {
		this.theme = parent;
	}

	private final YoTheme theme;
}
