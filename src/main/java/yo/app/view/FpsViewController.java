/*
 * Shows an on-screen debug panel with frame rate, draw and quad counts, and memory use while the
 * FPS counter option is on. start finds the text view, listens for option changes and applies the
 * current option. reflectOptions, run on the GL thread after each change, installs or clears the
 * renderer's per-frame callback and posts the view's visibility change to the handler. While
 * installed, the per-frame callback copies the renderer's counters into fields and posts
 * updateFpsView, which formats those counters and the memory figures into the text view.
 */
package yo.app.view;

import android.view.View;
import android.widget.TextView;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.IntBufferUtil;

import yo.app.App;
import yo.app.lib.R;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;

public class FpsViewController {
	TextView myTextView;
	private EventListener onOptionsChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// Option changes are moved to the GL thread before reflectOptions touches the
			// renderer.
			myApp.glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					reflectOptions();
				}
			});
		}
		
	};
	
	private Runnable onDrawFrame = new Runnable() {
		
		@Override
		public void run() {
			AppGLSurfaceView glView = myApp.getView().glView;
			// The counters are kept in fields so that updateFpsView, posted to the handler,
			// formats these stored values.
			myLastFps = glView.renderer.getMeasuredFps();
			myLastDrawCount = glView.renderer.getDrawCount();
			myLastTotalQuadCount = glView.renderer.getTotalQuadCount();
			
			if (myTextView != null) {
				RsSystemContext.geti().getHandler().post(updateFpsView);
			}
		}
	};
	Runnable updateFpsView = new Runnable() {
		@Override
		public void run() {
			// The app, its view or the renderer may be gone by the time this posted runnable runs,
			// so it returns without updating the text.
			if (myApp == null) return;
			if (myApp.getView() == null) {
				return;
			}
			AppGLSurfaceView glView = myApp.getView().glView;
			if (glView.renderer == null) return;
			
			myStringBuilder.setLength(0);
			myStringBuilder.append("FPS: ");
			myStringBuilder.append(myLastFps);
			myStringBuilder.append("\n");

			myStringBuilder.append("Draw count: ");
			myStringBuilder.append(myLastDrawCount);
			myStringBuilder.append("\n");
			
			myStringBuilder.append("Quad count: ");
			myStringBuilder.append(myLastTotalQuadCount);
			myStringBuilder.append("\n");
			
			// Each division is done on longs before the conversion to double, so the values are
			// whole megabytes: 52,428,800 bytes gives 50, and the floor-to-hundredths step leaves
			// such values unchanged.
			double maxWarm = Runtime.getRuntime().totalMemory() / 1048576;
			double usedWarm = maxWarm - Runtime.getRuntime().freeMemory() / 1048576;
			double maxCold = Runtime.getRuntime().maxMemory() / 1048576;
			myStringBuilder.append("Memory: ");
			
			myStringBuilder.append(Math.floor(usedWarm * 100.) / 100.);
			myStringBuilder.append("/");
			myStringBuilder.append(Math.floor(maxCold * 100.) / 100.);
			myStringBuilder.append(" MB");
			myStringBuilder.append("\n");

			long native_MB = IntBufferUtil.getUsedMemory() / 1048576L;
			myStringBuilder.append("Native: ");
			myStringBuilder.append(native_MB);
			myStringBuilder.append(" MB");
			myStringBuilder.append("\n");

			myStringBuilder.append("App Texture Manager: ");
			myStringBuilder.append("" + glView.renderer.getConsumedGpuMb());
			myStringBuilder.append(" MB");
			myStringBuilder.append("\n");
			
			// Adds the GPU megabytes, the native buffer megabytes and the heap's current size in
			// whole megabytes, floored to a whole number.
			double total_MB = Math.floor(glView.renderer.getConsumedGpuMb()
					+ IntBufferUtil.getUsedMemory() / 1048576L
					+ Math.floor(Runtime.getRuntime().totalMemory() / 1048576L)) * 100. / 100.;
			myStringBuilder.append("Total: ");
			myStringBuilder.append(total_MB);
			myStringBuilder.append(" MB");
			
			// The text is copied into a reused char buffer so no String is made each frame;
			// the buffer is enlarged when the text is longer.
			if (myCharArray.length < myStringBuilder.length()) {
				myCharArray = new char[myStringBuilder.length()];
			}
			myStringBuilder.getChars(0, myStringBuilder.length(), myCharArray, 0);

			if (myTextView != null) { 
				myTextView.setText(myCharArray, 0, myStringBuilder.length());
			}
		}
	};
	
	int myLastFps = 0; 
	int myLastDrawCount = 0;
	int myLastTotalQuadCount = 0;
	StringBuilder myStringBuilder = new StringBuilder();
	char[] myCharArray = new char[128];
	App myApp;
	
	public FpsViewController(App app) {
		myApp = app;
	}

	public void start() {
		myTextView = (TextView)myApp.findViewById(R.id.fpsTextView);
		Options.geti().onChange.add(onOptionsChange);
		reflectOptions();
	}

	public void dispose() {
		// Only the options listener is removed here; a frame callback already set on the renderer
		// is left in place.
		Options.geti().onChange.remove(onOptionsChange);
	}

	final void reflectOptions() {
		AppGLSurfaceView view = myApp.getView().glView;
		
		// With the option off, the callback is set to null, so no frame posts updates any more; a
		// null renderer is skipped. The visibility change goes through the handler, the same route
		// updateFpsView takes to reach the text view.
		final boolean visible = OptionsDebug.isFpsCounterVisible();
		if (view.renderer != null) {
			view.renderer.onDrawFrameCallback = visible ? onDrawFrame : null;
		}
		
		RsSystemContext.geti().getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (myTextView != null) {
					myTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
			
		});
	}
}
