/*
 * Default styling for each RsButton: applies the theme's shared button metrics, then sets a
 * round-rectangle nine-slice skin tinted with the theme's UI colour and alpha.
 */
package yo.host.view;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;

class InitButton extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		RsButton button = (RsButton)control;
		theme.defaultInitButton(button);

		Scale9Image skin = new Scale9Image(theme.roundRectSkinTextures);
		skin.setAlpha(YoTheme.UI_ALPHA);
		skin.setColor(YoTheme.UI_COLOR);
		button.setDefaultSkin(skin);
	}

    InitButton(YoTheme parent) {
        this.theme = parent;
    }

    final YoTheme theme;
}
