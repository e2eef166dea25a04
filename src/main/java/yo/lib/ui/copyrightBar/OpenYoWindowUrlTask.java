/*
 * Runnable that opens the bar's chosen link with a view intent from the shared system context; the
 * URL is read from the bar when the task runs, not when it is created.
 */
package yo.lib.ui.copyrightBar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import rs.lib.RsSystemContext;

class OpenYoWindowUrlTask implements Runnable {
	final CopyrightBar bar;

	OpenYoWindowUrlTask(CopyrightBar bar) {
		this.bar = bar;
	}

	@Override
	public void run () {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(0x10000000);
		intent.setData(Uri.parse(bar.myYoWindowUrl));
		Context context = RsSystemContext.geti().getContext();
		context.startActivity(intent);
	}
}
