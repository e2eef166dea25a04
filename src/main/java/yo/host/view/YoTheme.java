/*
 * A central theme that maps each control type, optionally narrowed by a control name, to the
 * handler that styles it, and that builds the shared textures and skin factories those handlers
 * use. The constructor registers the handlers first and then loads the textures from the UI atlas.
 * Handlers read these fields only when init runs, so a control should not be initialized before
 * construction finishes. Dp sizes here are multiplied by the density captured in scale.
 */
package yo.host.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.RsTheme;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;
import rs.lib.texture.Scale3Textures;
import rs.lib.texture.Scale9Textures;
import rs.lib.texture.TextureAtlas;

import yo.app.view.screen.Header;
import yo.lib.YoLibrary;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.TimeIndicator;
import yo.lib.ui.TimeLabel;
import yo.lib.ui.crumbBar.CrumbBar;
import yo.lib.ui.forecastPanel.DayTile;
import yo.lib.ui.forecastPanel.DayTileSeparator;
import yo.lib.ui.forecastPanel.ForecastPanel;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.inspector.classic.ClassicInspector;
import yo.lib.ui.inspector.phone.PhoneInspector;
import yo.lib.ui.timeBar.TimeBar;
import yo.lib.ui.weather.WeatherStatePanel;

public class YoTheme extends RsTheme {
	public YoTheme() {
		// Density is captured once here, and defaultInitButton and the texture slices below use
		// this copy rather than reading DeviceProfile again.
		scale = DeviceProfile.dpiScale;
		addInitializer(new InitButton(this), RsButton.class);
		// Named registrations give buttons with these names their own handler; the leftButton and
		// rightButton handlers still call defaultInitButton themselves.
		addInitializer(new InitLeftButton(this), RsButton.class, "leftButton");
		addInitializer(new InitRightButton(this), RsButton.class, "rightButton");
		addInitializer(new InitLiveButton(this), RsButton.class, "yo-live-button");
		addInitializer(new InitTransparentButton(this), RsButton.class, "yo-transparent-button");
		addInitializer(new InitSkinnedContainer(this), RsSkinnedContainer.class);
		addInitializer(new InitHeader(this), Header.class);
		addInitializer(new InitTimeLabel(this), TimeLabel.class);
		addInitializer(new InitTimeIndicator(this), TimeIndicator.class);
		addInitializer(new InitInspectorFolder(this), InspectorFolder.class);
		addInitializer(new InitTemperatureIndicator(this), TemperatureIndicator.class);

		addInitializer(new InitPhoneInspector(this), PhoneInspector.class);
		addInitializer(new InitPhoneInspectorWithBackground(this), PhoneInspector.class, "background");

		addInitializer(new InitTabletInspector(this), ClassicInspector.class);
		addInitializer(new InitTabletInspectorWithBackground(this), ClassicInspector.class, "background");

		addInitializer(new InitCrumbBar(this), CrumbBar.class);

		addInitializer(new InitTimeBar(this), TimeBar.class);

		addInitializer(new InitForecastPanel(this), ForecastPanel.class);
		addInitializer(new InitDayTile(this), DayTile.class);
		addInitializer(new InitDayTileSeparator(this), DayTileSeparator.class);

		addInitializer(new InitWeatherStatePanel(this), WeatherStatePanel.class);
		YoLibrary yoLib = YoLibrary.getThreadInstance();
		TextureAtlas atlas = yoLib.uiAtlas;

		// Horizontal three-slice with 40 and 10 dp slice values, used by InitLiveButton.
		liveButtonUpSkinTextures = new Scale3Textures(atlas.createTexture("live-button-up"), 40 * scale, 10 * scale, Scale3Textures.DIRECTION_HORIZONTAL);
		rectSkinTexture = atlas.createTexture("rect");
		Texture texture = atlas.createTexture("round-rect");
		// Nine-slice grid at (8, 8) sized 11 x 10 dp, e.g. (16, 16, 22, 20) at scale 2; plain
		// buttons, inspector folders, inspector backgrounds and the time indicator all use it.
		Rectangle rectangle = new Rectangle(8 * scale, 8 * scale, 11 * scale, 10 * scale);
		roundRectSkinTextures = new Scale9Textures(texture, rectangle);

		texture = atlas.createTexture("round-tab");
		// Unlike the other grids this one is floored, e.g. at scale 1.5 it is (7, 7, 30, 9).
		rectangle = new Rectangle((float)Math.floor(5 * scale), (float)Math.floor(5 * scale), (float)Math.floor(20 * scale), (float)Math.floor(6 * scale));
		roundTabSkinTextures = new Scale9Textures(texture, rectangle);

		texture = atlas.createTexture("temperature-indicator-rect-with-expand-mark");
		// On tablets the grid starts at 52 dp instead of 26 dp; the other three values are the
		// same.
		if (DeviceProfile.isTablet) {
			rectangle = new Rectangle(52 * scale, 6 * scale, 26 * scale, 26 * scale);
		}
		else {
			rectangle = new Rectangle(26 * scale, 6 * scale, 26 * scale, 26 * scale);

		}
		temperatureIndicatorWithExpandMarkSkinTextures = new Scale9Textures(texture, rectangle);

		texture = atlas.createTexture("time-stripe-round");
		timeStripeSkinTextures = new Scale3Textures(texture, 28 * scale, 10 * scale);

		texture = atlas.createTexture("day-tile-separator");
		// If the atlas has no separator texture the field stays null, and InitDayTileSeparator
		// checks for that to fall back to a plain quad.
		if (texture != null) {
			fpSeparatorTexture = new Scale3Textures(texture, 14 * scale, 58 * scale, Scale3Textures.DIRECTION_VERTICAL);
		}

		liveMarkTexture = atlas.createTexture("live-mark");
		timeCursorLiveTexture = atlas.createTexture("cursor-live");
		timeCursorCurrentTexture = atlas.createTexture("cursor-current");
	}

    final int getHeaderButtonPadding()
    {
        // Header button padding in dp, unscaled; callers double it and multiply it by dpiScale.
        return 14;
    }

    final void defaultInitButton(RsButton button)
    {
        // Shared button metrics in dp: 8 top and bottom, 16 at each side, a gap of 12, a minimum
        // size of 66 and a touch size of 88 (132 and 176 px at scale 2); callers may override any
        // of them afterwards.
        button.setPaddingTop(8 * this.scale);
        button.setPaddingBottom(8 * this.scale);
        button.setPaddingLeft(16 * this.scale);
        button.setPaddingRight(16 * this.scale);
        button.setGap(12 * this.scale);
        button.setMinWidth(66 * this.scale);
        button.setMinHeight(66 * this.scale);
        button.minTouchWidth = (88 * this.scale);
        button.minTouchHeight = (88 * this.scale);
        String fontName = "medium";
        button.fontName = fontName;
    }

    final Quad createYoDefaultSkin()
    {
        // Each call returns a new Quad in UI_COLOR (0xAAAAAA) at UI_ALPHA.
        Quad skin = new Quad();
        skin.setColor(UI_COLOR);
        skin.setAlpha(UI_ALPHA);
        return skin;
    }

    final AlphaSkin createOverlayAlphaSkin()
    {
        // White in both states, fully transparent until pressed and then at 0.17 alpha, so it
        // shows only as a highlight while pressed.
        AlphaSkin skin = new AlphaSkin();
        skin.setDefaultColor(0xffffff);
        skin.setPressedColor(0xffffff);
        skin.setDefaultAlpha(0.0F);
        skin.setPressedAlpha(0.17F);
        return skin;
    }

    final Quad createInactiveDayTileSkin()
    {
        Quad skin = new Quad();
        // Like createYoDefaultSkin, but in the darker UI_BACKGROUND (0x7D7D7D).
        skin.setColor(UI_BACKGROUND);
        skin.setAlpha(UI_ALPHA);
        return skin;
    }

    final DisplayObjectContainer createYoSelectedSkin()
    {
        // Builds the same quad as createYoDefaultSkin, returned as a DisplayObjectContainer for
        // the separator's selectedSkin.
        Quad skin = new Quad();
        skin.setColor(UI_COLOR);
        skin.setAlpha(UI_ALPHA);
        return skin;
    }

    /**
     * Handlers read these statics each time they initialize a control, so a change affects only
     * controls initialized after it; YO_TEXT_COLOR is 0xFFFFFF.
     */
    public static float UI_ALPHA = 0.55F;
    public static int UI_BACKGROUND = 8224125;
    public static int UI_COLOR = 11184810;
    public static int YO_TEXT_COLOR = 16777215;
    private float scale = 1;

    /**
     * These textures are built once per theme and read by the handlers on every init;
     * fpSeparatorTexture may be null.
     */
    Scale3Textures liveButtonUpSkinTextures;
	Texture rectSkinTexture;
	Scale9Textures roundRectSkinTextures;
	Scale9Textures roundTabSkinTextures;
	Scale9Textures temperatureIndicatorWithExpandMarkSkinTextures;
	Scale3Textures timeStripeSkinTextures;

	Scale3Textures fpSeparatorTexture;
	Texture liveMarkTexture;
	Texture timeCursorLiveTexture;
	Texture timeCursorCurrentTexture;
}
