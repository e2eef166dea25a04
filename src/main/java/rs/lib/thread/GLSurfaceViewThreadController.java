package rs.lib.thread;

import android.opengl.GLSurfaceView;

/**
 * Controller of a GLSurfaceView's GL thread: queued runnables are handed to the view, which runs
 * them on its GL thread. The thread itself is set by the renderer once it runs.
 */
public class GLSurfaceViewThreadController extends AbstractGLThreadController {
	private GLSurfaceView myView;

	public GLSurfaceViewThreadController(GLSurfaceView view) {
		myView = view;
	}

	@Override
	public void queueEvent(Runnable r) {
		// The view runs r later on its own GL thread, not during this call.
		myView.queueEvent(r);
	}
}
