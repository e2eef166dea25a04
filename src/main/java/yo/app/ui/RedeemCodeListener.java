/*
 * Receives the outcome of a Batch library code redemption for RedeemController. A success grants
 * unlimited use in the license manager only when some feature in the offer has the reference
 * UNLIMITED. Either way the controller is told whether the grant happened, so an accepted code
 * without that feature is reported as a failure.
 */
package yo.app.ui;

import com.batch.android.BatchCodeListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;

import rs.lib.D;

import yo.host.Host;

class RedeemCodeListener implements BatchCodeListener {
	final RedeemController controller;
	
	RedeemCodeListener(RedeemController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onRedeemCodeSuccess(String code, Offer offer) {
		D.p("onRedeemCodeSuccess(), code=" + code);
		boolean ok = false;
		for (Feature feature : offer.getFeatures()) {
			String featureRef = feature.getReference();
			D.p("featureRef=" + featureRef + ", value=" + feature.getValue());
			if ("UNLIMITED".equals(featureRef)) ok = true;
		}
		if (ok) {
			Host.geti().getModel().getLicenseManager().setUnlimitedPurchased(true);
		}
		controller.displayResult(ok);
	}
	
	@Override
	public void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo info) {
		D.p("onRedeemCodeFailed(), code=" + code + ", reason=" + reason);
		controller.displayResult(false);
	}
}
