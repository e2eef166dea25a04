package com.ellenix.alarmclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the alarm-clock library's alarm list screen (the library is not served by any
 * registry here). It opens the way the debug menu expects and only shows its title.
 */
public class AlarmListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Alarms");
		TextView text = new TextView(this);
		text.setText("Alarms");
		text.setTextSize(24);
		text.setGravity(Gravity.CENTER);
		setContentView(text);
	}
}
