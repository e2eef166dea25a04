package yo.wallpaper.ui.options;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.ui.options.AbstractSettingsActivity;

/**
 * The wallpaper's settings. The screen has no entries yet: they come with the wallpaper options.
 */
public class WallpaperSettingsActivity extends AbstractSettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
		.replace(android.R.id.content, new MyFragment())
		.commit();
		setTitle(RsLocale.get("Wallpaper"));
	}

	public static class MyFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.wallpaper_settings);
		}
	}
}
