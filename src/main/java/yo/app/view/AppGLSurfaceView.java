/*
 * Hosts the app's OpenGL ES 2 surface and wires its PixiRenderer to the app. When the surface is
 * created it builds and loads the model; when the renderer reports a paused render it asks the
 * main thread to wake it; touch events are copied and replayed to the app on the GL thread. Pause
 * and resume are handled through flags instead of always passing through to GLSurfaceView.
 */
package yo.app.view;

import android.annotation.TargetApi;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.GLSurfaceViewThreadController;
import rs.lib.thread.IThreadController;
import rs.lib.util.RsUtil;

import yo.app.App;

@TargetApi(11)
public class AppGLSurfaceView extends GLSurfaceView {
    /**
     * Runs when the GL surface is created: App makes its model on this thread the first time; it
     * picks a landscape at random from the manifest, queues the model load on the app thread (this
     * thread, after the listeners), then marks the surface ready before notifying listeners.
     */
    private EventListener onSurfaceCreatedHandler = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myApp.glCreateModel();
            myApp.getModel().getLandscapeManifestModel().buildItemSet();
            myApp.getModel().getLandscapeManifestModel().pickRandom();
            myApp.threadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    myApp.getModel().load();
                }});

            isSurfaceCreated = true;
            onSurfaceCreated.dispatch();
        }
    };

    /**
     * When the renderer reports a paused render, the wake-up is posted to the main thread rather
     * than run on the thread that reported it.
     */
    private EventListener onPausedRender = new EventListener() {
        @Override
        public void onEvent(Event e) {
            D.p("AppGLSurfaceView.onPausedRender()");
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.wakeUpQuickly();
                }
            });
        }
    };

    App myApp;
    public PixiRenderer renderer;
    AbstractGLThreadController myThreadController;
    boolean myIsPause = false;
    boolean myIsSuperPause = false;

    public Signal onSurfaceCreated = new Signal();
    public boolean isSurfaceCreated = false;


    public AppGLSurfaceView(App app) {
        super(app);
        myApp = app;
        // Wraps this view so GL-thread work can be queued through it; it is handed to the renderer
        // and returned by getThreadController.
        myThreadController = new GLSurfaceViewThreadController(this);

        // GLSurfaceView requires the client version and any config chooser to be set before
        // setRenderer.
        setEGLContextClientVersion(2);
        renderer = new PixiRenderer(myThreadController);
        renderer.onPausedRender.add(onPausedRender);
        renderer.keepBitmapsInMemory = D.KEEP_BITMAPS_IN_MEMORY;
        renderer.onSurfaceCreated.add(onSurfaceCreatedHandler);

        // In the emulator, asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        if (RsUtil.isRunningInEmulator())
            super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        setRenderer(renderer);

        // Continuous mode redraws frame after frame without explicit render requests.
        setRenderMode(RENDERMODE_CONTINUOUSLY);

        // Keeping the EGL context across pauses, where the API level allows it, keeps GL resources
        // from being lost on resume.
        if (Build.VERSION.SDK_INT >= 11 && D.AVOID_GL_CONTEXT_LOSS_WHEN_POSSIBLE)
            setPreserveEGLContextOnPause(true);
    }

    public void dispose() {
        myThreadController.dispose();
        myThreadController = null;
        // Listeners are removed before the renderer is disposed, and renderer is nulled so
        // AppView.getStage returns null afterwards.
        renderer.onPausedRender.remove(onPausedRender);
        renderer.onSurfaceCreated.remove(onSurfaceCreatedHandler);
        renderer.dispose();
        renderer = null;
    }

    @Override
    public void onPause() {
        D.p("AppGLSurface.onPause()");
        // Only records the pause; GLSurfaceView.onPause is not called, so the GL thread and its
        // context keep running.
        myIsPause = true;
    }

    @Override
    public void onResume() {
        D.p("AppGLSurface.onResume()");
        D.p("myIsSuperPause=" + myIsSuperPause);
        if (myIsPause) {
            myIsPause = false;
        }
        // GLSurfaceView.onResume is called only while myIsSuperPause is set, and the flag is then
        // cleared.
        if (!myIsSuperPause) {
            return;
        }

        D.p("before super.onResume()");
        super.onResume();
        myIsSuperPause = false;
    }

    public void onApplicationPause() {
        D.p("AppGlSurface.onApplicationPause()");
    }

    public void onAppActivityResume() {
        D.p("AppGlSurface.onAppActivityResume()");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        {
            // The framework may recycle the event after this call returns, so a copy is taken
            // before it crosses to the GL thread.
            final MotionEvent event2 = MotionEvent.obtain(event);
            long t = System.currentTimeMillis();
            // The inherited queueEvent runs the runnable on the GL thread, where the app handles
            // the touch.
            queueEvent(
                    new Runnable() {
                        @Override
                        public void run() {
                            myApp.onGlTouchEvent(event2);
                        }
                    });
        }

        // Every touch is consumed, whatever the app then does with it.
        return true;
    }

    public IThreadController getThreadController() {
        return myThreadController;
    }
}
