/*
 * Styles ClassicInspector controls registered under the name background with the medium font in
 * the theme text colour and a round-rectangle background skin.
 */
package yo.host.view;

import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;

import yo.lib.ui.inspector.classic.ClassicInspector;

class InitTabletInspectorWithBackground extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		ClassicInspector self = (ClassicInspector)control;
		self.fontName = "medium";
		self.fontColor = YoTheme.YO_TEXT_COLOR;
		Scale9Image backgroundImage = new Scale9Image(theme.roundRectSkinTextures);
		// Only the default colour and alpha are set on this AlphaSkin, the same as in the phone
		// background variant.
		AlphaSkin skin = new AlphaSkin(backgroundImage);
		skin.setDefaultAlpha(YoTheme.UI_ALPHA);
		skin.setDefaultColor(YoTheme.UI_COLOR);
		skin.name = "skin";
        self.skin = skin;
	}

	InitTabletInspectorWithBackground(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
