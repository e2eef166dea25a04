package yo.lib.ui.copyrightBar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import rs.lib.RsSystemContext;

/**
 * Opens the given URL in an external viewer.
 */
public class OpenUrlTask implements Runnable {
	final String url;

	public OpenUrlTask(String url) {
		this.url = url;
	}

	@Override
	public void run () {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag lets the activity start from a context that is not an Activity.
		intent.setFlags(0x10000000);
		intent.setData(Uri.parse(this.url));
		Context context = RsSystemContext.geti().getContext();
		context.startActivity(intent);
	}
}
