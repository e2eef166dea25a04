package yo.host.view;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsTheme;
import rs.lib.texture.TextureAtlas;

import yo.lib.YoLibrary;
import yo.lib.ui.crumbBar.CrumbBar;

/**
 * Theme init for crumb bars: sets the dot textures for plain and current pages.
 */
class InitCrumbBar extends RsTheme.InitHandler {
	@Override
	public void init(RsControl control) {
		// The cast throws ClassCastException if this handler is given any control other than a
		// CrumbBar.
		CrumbBar self = (CrumbBar)control;
		// A dot per page from the thread's UI atlas; the current page gets the brighter one.
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;
		self.setCrumbTexture(atlas.createTexture("crumb"));
		self.setSelectedCrumbTexture(atlas.createTexture("crumb-selected"));
	}

	InitCrumbBar(YoTheme theme) {
		this.theme = theme;
	}

	private final YoTheme theme;
}
