package yo.host.ui.options;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import yo.app.lib.R;

/**
 * Volume preference: the title over a seek bar from 0 to 100.
 */
public class SoundPreference extends Preference {

	/**
	 * Range 0 to 100. It survives rebinding because the seek bar is set from it in onBindView.
	 */
	private int myValue;
	private SeekBar mySeekBar;

	private SeekBar.OnSeekBarChangeListener onSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user moves change the value; setProgress from binding reports fromUser as false
			// and leaves it alone.
			if (fromUser) myValue = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	public SoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.sound_pref_layout);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView name = (TextView)view.findViewById(R.id.soundName);
		name.setText(getTitle());
		mySeekBar = (SeekBar)view.findViewById(R.id.seekBar);
		// The progress is set before the listener is attached, so it never triggers the listener.
		mySeekBar.setProgress(myValue);
		mySeekBar.setOnSeekBarChangeListener(onSeekBarChange);
	}

	public int getValue() {
		return myValue;
	}

	/**
	 * The row is bound again, so a seek bar let go of by clean() is taken back.
	 */
	public void setValue(int value) {
		myValue = value;
		notifyChanged();
	}

	/**
	 * Lets go of the seek bar of the paused screen.
	 */
	public void clean() {
		if (mySeekBar == null) return;
		mySeekBar.setOnSeekBarChangeListener(null);
		mySeekBar = null;
	}
}
