/*
 * Sets the phone inspector's text to the small font in the theme text colour, and adds no
 * background skin.
 */
package yo.host.view;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;

import yo.lib.ui.inspector.phone.PhoneInspector;

class InitPhoneInspector extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		PhoneInspector self = (PhoneInspector)control;
		self.fontName = "small";
		self.fontColor = YoTheme.YO_TEXT_COLOR;
	}

	InitPhoneInspector(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
