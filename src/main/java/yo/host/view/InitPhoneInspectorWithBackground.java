/*
 * Applies the same text styling as the plain phone inspector handler and adds a round-rectangle
 * background tinted with the theme's UI colour and alpha. YoTheme registers it for PhoneInspector
 * under the name background.
 */
package yo.host.view;

import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;

import yo.lib.ui.inspector.phone.PhoneInspector;

class InitPhoneInspectorWithBackground extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		PhoneInspector self = (PhoneInspector)control;
		self.fontName = "small";
		self.fontColor = YoTheme.YO_TEXT_COLOR;
		Scale9Image backgroundImage = new Scale9Image(theme.roundRectSkinTextures);
		// Only the default alpha and colour are set here, with no pressed values.
		AlphaSkin skin = new AlphaSkin(backgroundImage);
		skin.setDefaultAlpha(YoTheme.UI_ALPHA);
		skin.setDefaultColor(YoTheme.UI_COLOR);
		skin.name = "skin";
        self.skin = skin;
	}

	InitPhoneInspectorWithBackground(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
