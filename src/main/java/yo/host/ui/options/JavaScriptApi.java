package yo.host.ui.options;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The about page's bridge ("javaApi"). The page switches the debug mode with it; the settings
 * screen then shows or hides its Debug entry. Calls come on the WebView's thread.
 */
public class JavaScriptApi {

	private Activity myActivity;
	private Context myContext;

	public JavaScriptApi(Activity activity, Context context) {
		myActivity = activity;
		myContext = context;
	}

	/**
	 * Flips the stored flag, which is false when unset. commit() writes it at once, so the
	 * settings screen reads the new value.
	 */
	@JavascriptInterface
	public void toggleDebugMode() {
		SharedPreferences prefs = myContext.getSharedPreferences(AboutActivity.PREFS_NAME, Context.MODE_PRIVATE);
		final boolean enabled = !prefs.getBoolean(AboutActivity.KEY_DEBUG_ENABLED, false);
		prefs.edit().putBoolean(AboutActivity.KEY_DEBUG_ENABLED, enabled).commit();
		// Toasts need the UI thread, so the message is posted there.
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(myActivity, enabled ? "Debug mode on" : "Debug mode off", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
