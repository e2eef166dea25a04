/*
 * Shows a non-cancelable dialog with a text field for entering a code and keeps the trimmed text
 * after OK. The fragment is its own button listener: OK stores the code, and either button
 * dismisses. Callers read the result through getCode(), which stays null if Cancel was pressed or
 * OK has not yet been pressed.
 */
package yo.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import rs.lib.locale.RsLocale;

import yo.app.lib.R;

public class RedeemCodeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "RedeemCodeDialogFragment";
    private String myCode;
    EditText myEditText;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
    	View view = inflater.inflate(R.layout.redeem_code_layout, null);
    	builder.setView(view);
    	builder.setPositiveButton(RsLocale.get("OK"), this);
    	builder.setNegativeButton(RsLocale.get("Cancel"), this);
    	builder.setCancelable(false);
    	myEditText = (EditText)view.findViewById(R.id.editText);
    	final AlertDialog dialog = builder.create();
    	dialog.setTitle(RsLocale.get("Redeem code"));
    	// When the field gains focus, the soft keyboard is forced visible and the cursor moves to
    	// the end of any existing text. For example, after 5 characters both selection ends are 5.
    	myEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		           if (hasFocus) {
		                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						int length = myEditText.getText().length();
						myEditText.setSelection(length, length);
		            }
			}
		});
    	
    	return dialog;
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			myCode = myEditText.getText().toString().trim();
		}
		dismiss();
	}
	
	public String getCode() {
		return myCode;
	}

}
