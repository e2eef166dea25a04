/*
 * Gives the screen Header no side gap and the same translucent background quad that inactive
 * forecast tiles use.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.pixi.Quad;

import yo.app.view.screen.Header;

class InitHeader extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		Header header = (Header)control;
		// Zero times any scale is 0, so the gap is 0 on every device.
		header.sideGap = 0 * DeviceProfile.dpiScale;

		Quad bgSkin = theme.createInactiveDayTileSkin();
		header.setBackgroundSkin(bgSkin);

	}

	InitHeader(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
