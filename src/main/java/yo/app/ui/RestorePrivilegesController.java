/*
 * Starts a Batch library restore of previously unlocked features. RestorePrivilegesListener
 * handles the outcome and uses myApp to show its result dialog.
 */
package yo.app.ui;

import com.batch.android.Batch;
import com.batch.android.BatchRestoreListener;

import yo.app.App;

public class RestorePrivilegesController {
	App myApp;
	private BatchRestoreListener myBatchRestoreListener = new RestorePrivilegesListener(this);
	
	public RestorePrivilegesController(App app) {
		myApp = app;
	}
	
	public void start() {
		Batch.Unlock.restore(myBatchRestoreListener);
	}
}
