package yo.wallpaper.view;

import rs.lib.controls.RsControl;

import yo.lib.ui.inspector.classic.ClassicInspector;
import yo.wallpaper.model.WallpaperModel;

/**
 * The weather inspector of the tablet wallpaper screen, which is pinned to the right edge. With no HUD
 * under it, it is the theme's variant with a background.
 */
public class WallpaperTabletInspectorController {
	private WallpaperModel myModel;
	private ClassicInspector myView;

	public WallpaperTabletInspectorController(WallpaperModel model) {
		myModel = model;
	}

	/**
	 * Each call builds a new inspector on the model's moment model and replaces the one getView()
	 * returns.
	 */
	public RsControl createView() {
		myView = new ClassicInspector(myModel.getMomentModel());
		myView.name = "background";
		return myView;
	}

	/**
	 * Null until createView().
	 */
	public RsControl getView() {
		return myView;
	}
}
