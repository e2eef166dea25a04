package rs.lib.android;

import android.content.res.Resources;

import rs.lib.RsSystemContext;

/**
 * Singleton
 * Finds the height of the system launch (navigation) bar shown at the bottom of the screen in portrait.
 */
public class LaunchBarSizeDetector {
	private static LaunchBarSizeDetector ourInstance;

	private int myPortraitHeight = -1;

	/**
	 * Height in pixels, read once from the system dimension "navigation_bar_height",
	 * or the standard 48dp when the system does not define it.
	 */
	public int getPortraitHeight() {
		// -1 means not read yet. The first result is kept for all later calls.
		if (myPortraitHeight != -1) return myPortraitHeight;
		// Needs RsSystemContext to be created first.
		Resources res = RsSystemContext.geti().getContext().getResources();
		// getIdentifier() returns 0 when the platform has no such resource.
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id != 0) {
			myPortraitHeight = res.getDimensionPixelSize(id);
		} else {
			// 48dp in pixels; for example, density 2 gives 96.
			myPortraitHeight = Math.round(48 * res.getDisplayMetrics().density);
		}
		return myPortraitHeight;
	}

	public static LaunchBarSizeDetector geti() {
		if (ourInstance == null) {
			ourInstance = new LaunchBarSizeDetector();
		}
		return ourInstance;
	}
}
