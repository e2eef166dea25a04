/*
 * Gives InspectorFolder a round-rectangle skin wrapped in an AlphaSkin, so that its tint and
 * opacity differ between the default and pressed states.
 */
package yo.host.view;

import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;

import yo.lib.ui.inspector.InspectorFolder;

class InitInspectorFolder extends RsTheme.InitHandler {

	InitInspectorFolder(YoTheme theme) {
		this.theme = theme;
	}

	@Override
	public void init(RsControl control) {
		InspectorFolder folder = (InspectorFolder)control;

		Scale9Image roundRectSkin = new Scale9Image(theme.roundRectSkinTextures);
        AlphaSkin skin = new AlphaSkin(roundRectSkin);
        skin.name = "skin";
        skin.setDefaultAlpha(YoTheme.UI_ALPHA);
        // When pressed, the folder is more opaque (0.6 against UI_ALPHA 0.55) and tinted lighter
        // (0xcccccc against 0xAAAAAA).
        skin.setPressedAlpha(0.6f);
        skin.setDefaultColor(YoTheme.UI_COLOR);
        skin.setPressedColor(0xcccccc);
		folder.skin = skin;
	}

	private final YoTheme theme;
}
