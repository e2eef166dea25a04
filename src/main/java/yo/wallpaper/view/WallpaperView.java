package yo.wallpaper.view;

import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;

import yo.wallpaper.Wallpaper;

/**
 * The wallpaper's view: its GL view and, once preloaded, the screen on the stage.
 */
public class WallpaperView {
	public Wallpaper.Engine.GLView glView;
	public WallpaperScreen screen;

	/**
	 * The screen is disposed before the GL view, which holds the renderer.
	 */
	public void dispose() {
		if (screen != null) {
			screen.dispose();
			screen = null;
		}
		// glView must be set by now; unlike the screen, it is not checked for null.
		glView.dispose();
	}

	/**
	 * Like getStage(), this is null once the GL view is disposed.
	 */
	public PixiRenderer getRenderer() {
		return glView.renderer;
	}

	public Stage getStage() {
		// Null after the GL view is disposed, since the renderer is cleared there.
		return glView.renderer == null ? null : glView.renderer.stage;
	}
}
