package yo.wallpaper.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.model.options.Options;
import yo.wallpaper.model.options.OptionsWallpaper;

/**
 * Opened from the wallpaper's widgets offer box: tells how to add the widgets. Once it has been
 * seen, the box gets its close button.
 */
public class WidgetsOfferActivity extends Activity {

	private View.OnClickListener onOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_offer_layout);
		setTitle(RsLocale.get("Widgets"));
		TextView text = (TextView)findViewById(R.id.textView1);
		text.setText(RsLocale.get("Touch and hold an empty spot of the home screen, tap Widgets and pick the weather widgets"));
		Button ok = (Button)findViewById(R.id.widgets_offer_ok_button);
		ok.setText(RsLocale.get("OK"));
		ok.setOnClickListener(onOkClick);

		// This is set on every creation, not on OK, so leaving with Back also counts as seen.
		OptionsWallpaper.setWidgetsOffered(true);
		Options.geti().apply();
	}
}
