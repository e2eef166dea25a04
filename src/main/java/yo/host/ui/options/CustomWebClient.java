package yo.host.ui.options;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the about screen's progress dialog once the page has loaded.
 */
public class CustomWebClient extends WebChromeClient {

	private AboutActivity myActivity;

	public CustomWebClient(AboutActivity activity) {
		myActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Lower progress values are ignored, and the dialog closes only once the page reaches 100.
		if (newProgress == 100) myActivity.myProgressDialog.dismiss();
	}
}
