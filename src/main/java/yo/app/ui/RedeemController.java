/*
 * Runs the code-redemption flow. start() shows a dialog with a text field, OK sends the trimmed
 * code to the Batch library through asyncRedeemCode, and RedeemCodeListener later calls
 * displayResult with the outcome. Both dialogs reapply the app controller's immersive mode when
 * dismissed.
 */
package yo.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.app.App;
import yo.app.lib.R;

public class RedeemController {
	App myApp;
	private BatchCodeListener myBatchCodeListener = new RedeemCodeListener(this);
	
	public RedeemController(App app) {
		myApp = app;
	}
	
	@SuppressLint("InflateParams")
    public void start() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(myApp);
    	
    	LayoutInflater inflater = LayoutInflater.from(myApp);
    	View view = inflater.inflate(R.layout.redeem_code_layout, null);
    	builder.setView(view);
    	final EditText text = (EditText)view.findViewById(R.id.editText);
    	text.setText("");
    	builder.setPositiveButton(RsLocale.get("OK"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	String code = text.getText().toString().trim();
		    	asyncRedeemCode(code);
			}
		});
    	// A null listener means Cancel only closes the dialog, and no redemption is attempted.
    	builder.setNegativeButton(RsLocale.get("Cancel"), null);
    	AlertDialog dialog = builder.create();
    	dialog.setTitle(RsLocale.get("Redeem code"));
    	
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal, whether by OK or Cancel, reapplies immersive mode.
				myApp.getController().updateImmersiveMode();
			}
		});
    	
    	dialog.show();
	}
	
	/**
	 * Returns at once; the result arrives later through myBatchCodeListener. Empty input is passed
	 * on without a check here.
	 */
	final void asyncRedeemCode(String code) {
		D.p("asyncRedeemCode(), code: \"" + code + "\"");
		Batch.Unlock.redeemCode(code, myBatchCodeListener);
	}
	
	/**
	 * Success shows the two-line full-version message. Any failure, whether a rejected code or an
	 * offer without UNLIMITED, shows one generic message.
	 */
	final void displayResult(boolean success) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myApp);
		String message = success ? RsLocale.get("Full Version privilege granted.") + "\n" + RsLocale.get("Advertising removed, no limitations.") : RsLocale.get("Unexpected code");
		builder.setMessage(message);
		builder.setTitle("Skylight");
		AlertDialog dialog = builder.create();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				myApp.getController().updateImmersiveMode();
			}
		});
		
		dialog.show();
	}

}
