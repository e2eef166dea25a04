/*
 * Builds the whole look of the yo-live-button. It uses a horizontal three-slice skin whose tint
 * and alpha change when pressed, device-dependent padding, a medium label in the theme text
 * colour, and a live-rewind icon aligned to the left. Unlike the leftButton and rightButton
 * handlers it does not call defaultInitButton, so every metric it needs is set here.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.DisplayUtil;
import rs.lib.display.Scale3Image;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.lib.YoLibrary;

class InitLiveButton extends RsTheme.InitHandler {

	InitLiveButton(YoTheme theme) {
		this.theme = theme;
	}

	@Override
	public void init(RsControl control) {
		RsButton button = (RsButton)control;
		YoLibrary yoLib = YoLibrary.getThreadInstance();
		TextureAtlas atlas = yoLib.uiAtlas;

		Scale3Image upSkin = new Scale3Image(theme.liveButtonUpSkinTextures);
        AlphaSkin skin = new AlphaSkin(upSkin);
        skin.name = "skin";
        skin.setDefaultAlpha(YoTheme.UI_ALPHA);
        skin.setPressedAlpha(0.6f);
        skin.setDefaultColor(YoTheme.UI_COLOR);
        skin.setPressedColor(0xcccccc);

        // This second name replaces "skin", so the skin ends up named liveButton upSkin.
        skin.name = "liveButton upSkin";
		button.setDefaultSkin(skin);
		button.setGap(10 * DeviceProfile.dpiScale);

		button.setPaddingTop(0 * DeviceProfile.dpiScale);
		button.setPaddingBottom(0 * DeviceProfile.dpiScale);
		button.setPaddingLeft(10 * DeviceProfile.dpiScale);
		button.setPaddingRight(16 * DeviceProfile.dpiScale);
		// Tablets replace all four paddings, e.g. at dpiScale 2 the sides become 80 px each
		// instead of 20 and 32.
		if (DeviceProfile.isTablet) {
			button.setPaddingTop(8 * DeviceProfile.dpiScale);
			button.setPaddingBottom(12 * DeviceProfile.dpiScale);
			button.setPaddingLeft(40 * DeviceProfile.dpiScale);
			button.setPaddingRight(40 * DeviceProfile.dpiScale);
		}

		button.setLabel(DisplayUtil.createSimpleTextField("medium"));
		button.getLabel().setColor(YoTheme.YO_TEXT_COLOR);

		button.setMinHeight(60 * DeviceProfile.dpiScale);

		// The touch area is a 150 dp square, larger than the 60 dp minimum height of the visible
		// button.
		button.minTouchWidth = button.minTouchHeight = 150 * DeviceProfile.dpiScale;

		Sprite icon = new Sprite(atlas.createTexture("live-rewind"));
		button.setDefaultIcon(icon);
		// Moves the icon's pivot by 10 dp from its current value, which changes where the icon
		// sits beside the label.
		icon.setPivotX(icon.getPivotX() - 10 * DeviceProfile.dpiScale);

		button.setIconAlign(RsButton.ICON_ALIGN_LEFT);
	}

	private final YoTheme theme;
}
