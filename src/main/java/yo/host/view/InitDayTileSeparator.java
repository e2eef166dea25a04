/*
 * Skins a DayTileSeparator with a vertical three-slice separator image when the theme has one,
 * otherwise with the quad used for inactive tiles, and gives it the theme's selected quad.
 */
package yo.host.view;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale3Image;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.ui.forecastPanel.DayTileSeparator;

class InitDayTileSeparator extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		DayTileSeparator self = (DayTileSeparator)control;
		DisplayObjectContainer skin;
		// fpSeparatorTexture stays null when the atlas has no separator texture, and this fallback
		// then keeps the separator skinned.
		if (theme.fpSeparatorTexture != null) {
			skin = new Scale3Image(theme.fpSeparatorTexture);
			skin.name = "fpSeparator_skin";
		}
		else {
			skin = theme.createInactiveDayTileSkin();
		}
		self.setDefaultSkin(skin);

		self.selectedSkin = theme.createYoSelectedSkin();
	}

	InitDayTileSeparator(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
