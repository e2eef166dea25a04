/*
 * Handles the Batch library restore result. When any restored feature has the reference UNLIMITED,
 * the license manager is set to unlimited. In every case a dialog reports either success or no
 * privileges, and an empty list and a failed restore both lead to the failure message.
 */
package yo.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.batch.android.BatchRestoreListener;
import com.batch.android.FailReason;
import com.batch.android.Feature;

import java.util.List;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.host.Host;

class RestorePrivilegesListener implements BatchRestoreListener {
	final RestorePrivilegesController controller;
	
	RestorePrivilegesListener(RestorePrivilegesController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onRestoreSucceed(List<Feature> features) {
		D.p("BatchRestoreListener.onRestoreSucceed()");
		boolean ok = false;
		// The empty check only adds a log line; with no features the loop would leave ok false
		// anyway.
		if (!features.isEmpty()) {
			for (Feature feature : features) {
				String featureRef = feature.getReference();
				D.p("featureRef=" + featureRef + ", value=" + feature.getValue());
				if ("UNLIMITED".equals(featureRef)) ok = true;
			}
		}
		else {
			D.p("Features are empty");
		}
		if (ok) {
			Host.geti().getModel().getLicenseManager().setUnlimitedPurchased(true);
		}
		displayResult(ok);
	}
	
	@Override
	public void onRestoreFailed(FailReason reason) {
		D.p("onRestoreFailed()");
		displayResult(false);
	}
	
	private void displayResult(boolean success) {
		AlertDialog.Builder builder = new AlertDialog.Builder(controller.myApp);
		String message = success ? RsLocale.get("Full Version privilege granted.") + "\n" + RsLocale.get("Advertising removed, no limitations.") : RsLocale.get("No privileges available");
		builder.setMessage(message);
		builder.setTitle("Skylight");
		AlertDialog dialog = builder.create();
		
		// Dismissal reapplies immersive mode through the app controller, as the redeem flow does.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				controller.myApp.getController().updateImmersiveMode();
			}
		});
		
		dialog.show();
	}
}
