package yo.host.view;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;

class InitTransparentButton extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		RsButton button = (RsButton)control;
		// The default init runs first, so the overlay skin set next is the one that stays.
		theme.defaultInitButton(button);
		// No backdrop: only the label and icon show over the stage, with a faint overlay while
		// pressed.
		button.setDefaultSkin(theme.createOverlayAlphaSkin());
	}

	InitTransparentButton(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
