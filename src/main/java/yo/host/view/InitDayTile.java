/*
 * Styles a forecast DayTile with a plain quad as its default skin and two textured skins for the
 * selected state, a round-topped nine-slice and a plain rect sprite. It also sets the fonts and
 * the temperature gap.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.display.Scale9Image;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Sprite;

import yo.lib.ui.forecastPanel.DayTile;

class InitDayTile extends RsTheme.InitHandler {

	InitDayTile(YoTheme theme) {
		this.theme = theme;
	}

	@Override
	public void init(RsControl control) {
		DayTile tile = (DayTile)control;
		Quad skin = theme.createInactiveDayTileSkin();
		tile.setDefaultSkin(skin);

		Scale9Image selectedTabSkin = new Scale9Image(theme.roundTabSkinTextures);
		selectedTabSkin.name = "selectedSkin";
		tile.setSelectedSkinRoundTop(selectedTabSkin);

		Sprite selectedSkin = new Sprite(theme.rectSkinTexture);
		selectedSkin.name = "selectedSkin";

		tile.setSelectedSkin(selectedSkin);

		tile.fontName = "small";
		tile.bigFontName = "medium";
		// On phones the gap scales with density, e.g. 10 dp is 20 px at dpiScale 2; tablets use a
		// fixed 15 that ignores dpiScale.
		tile.temperatureGap = DeviceProfile.dpiScale * 10;
		if (DeviceProfile.isTablet) {
			tile.temperatureGap = 15;
		}
	}

	private final YoTheme theme;
}
