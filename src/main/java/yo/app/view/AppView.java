/*
 * Holds the app's GL surface view, its system view and its screens, and exposes the GL view's
 * renderer and stage.
 */
package yo.app.view;

import android.view.View;

import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.view.screen.AppScreen;
import yo.lib.ui.screen.wait.WaitScreen;

public class AppView {
    private App myApp;
    public AppGLSurfaceView glView;
    public View systemAppView;
    public AppScreen screen;
    public WaitScreen waitScreen;

    public AppView(App app) {
        myApp = app;
    }

    public void dispose() {
        if (screen != null) {
            screen.dispose();
            screen = null;
        }

        glView.dispose();
    }

    public PixiRenderer getRenderer() {
        return glView.renderer;
    }
    public Stage getStage() {
        // Returns null once the GL view has disposed its renderer.
        return glView.renderer == null ? null : glView.renderer.stage;
    }
}
