/*
 * Makes each TimeLabel this handler initializes use the font named time.
 */
package yo.host.view;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;

import yo.lib.ui.TimeLabel;

class InitTimeLabel extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		TimeLabel self = (TimeLabel)control;
		self.fontName = "time";
	}

	InitTimeLabel(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
