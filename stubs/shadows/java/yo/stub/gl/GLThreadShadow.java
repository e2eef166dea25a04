package yo.stub.gl;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's GL thread (a host part: under Robolectric a GLSurfaceView's own GL
 * thread never runs). Shadows GLSurfaceView: setRenderer() starts a thread of its own that calls
 * the renderer's onSurfaceCreated, onSurfaceChanged (with the view's size, or the display's until
 * the view is laid out) and then onDrawFrame about 60 times a second (or on requestRender() in
 * RENDERMODE_WHEN_DIRTY), and runs the queueEvent() runnables between frames. There is no EGL
 * context: the renderer's GLES20 calls are no-ops. onPause() holds the frames, onResume() goes on,
 * detaching the view ends the thread. Named in src/test/resources/robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class GLThreadShadow extends ShadowSurfaceView {
	private static final long FRAME_MS = 16;

	@RealObject
	private GLSurfaceView myView;
	private final LinkedBlockingQueue<Runnable> myEvents = new LinkedBlockingQueue<Runnable>();
	private volatile GLSurfaceView.Renderer myRenderer;
	private volatile boolean myIsPaused;
	private volatile boolean myIsExit;
	private volatile boolean myIsRenderRequested = true;
	private volatile int myRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		myRenderer = renderer;
		// Each call starts another thread, unlike GLSurfaceView, which throws
		// IllegalStateException when setRenderer is called twice.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "GLThread stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		myEvents.add(r);
	}

	@Implementation
	protected void requestRender() {
		myIsRenderRequested = true;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		myRenderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return myRenderMode;
	}

	@Implementation
	protected void onPause() {
		myIsPaused = true;
	}

	@Implementation
	protected void onResume() {
		myIsPaused = false;
	}

	@Implementation
	protected void onDetachedFromWindow() {
		myIsExit = true;
	}

	@Implementation
	protected void setEGLContextClientVersion(int version) {
	}

	@Implementation
	protected void setPreserveEGLContextOnPause(boolean preserveOnPause) {
	}

	@Implementation
	protected void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
	}

	private void loop() {
		int width = 0;
		int height = 0;
		try {
			// The GL and EGLConfig arguments are null here, unlike GLSurfaceView, which passes
			// live objects.
			myRenderer.onSurfaceCreated(null, null);
			while (!myIsExit) {
				int w = myView.getWidth();
				int h = myView.getHeight();
				if (w == 0 || h == 0) {
					DisplayMetrics dm = myView.getResources().getDisplayMetrics();
					w = dm.widthPixels;
					h = dm.heightPixels;
				}
				if (w != width || h != height) {
					width = w;
					height = h;
					myRenderer.onSurfaceChanged(null, width, height);
				}
				long end = System.currentTimeMillis() + FRAME_MS;
				for (Runnable r = myEvents.poll(); r != null; r = myEvents.poll()) {
					r.run();
				}
				if (!myIsPaused && (myRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || myIsRenderRequested)) {
					myIsRenderRequested = false;
					myRenderer.onDrawFrame(null);
				}
				long wait = end - System.currentTimeMillis();
				Runnable r = myEvents.poll(Math.max(wait, 0), TimeUnit.MILLISECONDS);
				if (r != null) {
					r.run();
				}
			}
		} catch (InterruptedException e) {
			// the thread ends
		}
	}
}
