package yo.wallpaper.view;

import rs.lib.controls.RsControl;

import yo.lib.ui.inspector.phone.PhoneInspector;
import yo.wallpaper.model.WallpaperModel;

/**
 * The weather inspector of the phone wallpaper screen, which spans the screen's width. With no HUD
 * under it, it is the theme's variant with a background.
 */
public class WallpaperPhoneInspectorController {
	private WallpaperModel myModel;
	private PhoneInspector myView;

	public WallpaperPhoneInspectorController(WallpaperModel model) {
		myModel = model;
	}

	/**
	 * Each call builds a new inspector on the model's moment model and replaces the one getView()
	 * returns.
	 */
	public RsControl createView() {
		myView = new PhoneInspector(myModel.getMomentModel());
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
