package rs.lib.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Preference shown as a button that carries the preference's title; clicks go to the listener
 * given with setOnClickListener.
 */
public class ButtonPreference extends Preference {

	private View.OnClickListener myOnClickListener;

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must hold a Button with the id preference_button, which onBindView() looks
		// up.
		setLayoutResource(rs.lib.R.layout.button_preference_layout);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		myOnClickListener = listener;
		// notifyChanged() has the view bound again, so a button already shown gets the new
		// listener.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Button button = (Button)view.findViewById(rs.lib.R.id.preference_button);
		button.setText(getTitle());
		button.setOnClickListener(myOnClickListener);
	}
}
