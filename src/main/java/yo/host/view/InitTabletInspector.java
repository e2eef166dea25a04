/*
 * Sets the classic inspector's text to the medium font in the theme text colour, with no
 * background skin.
 */
package yo.host.view;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;

import yo.lib.ui.inspector.classic.ClassicInspector;

class InitTabletInspector extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		ClassicInspector self = (ClassicInspector)control;
		self.fontName = "medium";
		self.fontColor = YoTheme.YO_TEXT_COLOR;
	}

	InitTabletInspector(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
