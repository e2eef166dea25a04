package rs.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class RsUiUtil {

	/**
	 * Elevation in dp; ignored before Android 5.
	 */
	public static void setElevation(PopupWindow window, float dp) {
		// PopupWindow.setElevation() exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			// Converts dp to pixels, e.g. 4 dp at density 2 gives 8 px.
			window.setElevation(dp * window.getContentView().getResources().getDisplayMetrics().density);
		}
	}

	public static void enterFullScreen(Activity activity) {
		enterFullScreen(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Hides the status bar, and from Android 4.4 on also the navigation bar (they come back for a
	 * while on a swipe from the edge); view is the one that sets the system UI flags.
	 */
	public static void enterFullScreen(Activity activity, View view) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The immersive flags exist only from API 19; before that only the status bar is hidden.
		if (Build.VERSION.SDK_INT >= 19) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Height of the system status bar in pixels, 0 when the system does not tell it.
	 */
	public static int findStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier() gives 0 when the system has no dimension of that name.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
