/*
 * Shows the wallpaper options as an Android preference screen and moves them between the
 * preferences and the stored options. The activity puts one fragment in its content area. In
 * onCreate the fragment builds the landscape list from the favorites. In onStart it loads every
 * preference from OptionsWallpaper and OptionsWallpaperInspector, and in onPause it writes each
 * one back and applies Options, so an edit reaches the stored options only when the fragment
 * pauses.
 */
package yo.wallpaper.ui.options;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.preference.PreferenceFragment;

import java.util.ArrayList;

import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.ui.options.AbstractSettingsActivity;
import yo.host.ui.options.SoundPreference;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.model.options.OptionsWallpaperInspector;

/**
 * The wallpaper's settings: its landscape, animation, parallax, sound and inspector. Opened by the
 * system's wallpaper picker and from the app's settings.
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

	/**
	 * The options are shown on start and saved on pause.
	 */
	public static class MyFragment extends PreferenceFragment {

		/**
		 * The landscape list's value for the home location's own landscape.
		 */
		private static final String LOCATION_LANDSCAPE = "";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.wallpaper_settings);

			// the home location's landscape, then the favorites
			ArrayList<String> ids = Host.geti().getModel().getFavoriteLandscapes().getIds();
			// Both arrays are one longer than the favorites, so slot 0 holds the home location's
			// own landscape; with three favorites the values are LOCATION_LANDSCAPE, then the
			// three ids at 1 to 3.
			String[] values = new String[ids.size() + 1];
			String[] names = new String[ids.size() + 1];
			values[0] = LOCATION_LANDSCAPE;
			names[0] = RsLocale.get("Location landscape");
			for (int i = 0; i < ids.size(); i++) {
				LandscapeInfo info = LandscapeInfoCollection.geti().get(ids.get(i));
				values[i + 1] = ids.get(i);
				// A favorite with no info or no name is listed under its id.
				names[i + 1] = info != null && info.getName() != null ? info.getName() : ids.get(i);
			}
			// The keys looked up here are those of wallpaper_settings, which onStart and onPause
			// read again.
			ListPreference landscape = (ListPreference)findPreference("landscape");
			landscape.setTitle(RsLocale.get("Landscape"));
			landscape.setEntryValues(values);
			landscape.setEntries(names);

			findPreference("dynamic").setTitle(RsLocale.get("Animation"));
			findPreference("dynamic").setSummary(RsLocale.get("Off: a still picture, updated every minute"));
			findPreference("parallax").setTitle(RsLocale.get("Parallax effect"));
			findPreference("sound").setTitle(RsLocale.get("Sound"));
			findPreference("inspector").setTitle(RsLocale.get("Weather details"));
		}

		@Override
		public void onStart() {
			super.onStart();
			// A null selection, meaning the home location's own landscape, maps to the
			// LOCATION_LANDSCAPE entry so that row shows as chosen.
			String selected = OptionsWallpaper.getSelectedLandscape();
			((ListPreference)findPreference("landscape")).setValue(selected == null ? LOCATION_LANDSCAPE : selected);
			((CheckBoxPreference)findPreference("dynamic")).setChecked(OptionsWallpaper.isDynamicMode());
			((CheckBoxPreference)findPreference("parallax")).setChecked(OptionsWallpaper.isParallaxEnabled());
			// Volume is stored as 0 to 1 and shown as a percentage.
			((SoundPreference)findPreference("sound")).setValue((int)(OptionsWallpaper.getSoundVolume() * 100));
			((CheckBoxPreference)findPreference("inspector")).setChecked(OptionsWallpaperInspector.isVisible());
		}

		@Override
		public void onPause() {
			String landscape = ((ListPreference)findPreference("landscape")).getValue();
			// The reverse mapping: the LOCATION_LANDSCAPE entry is stored as null, so the
			// wallpaper falls back to the home location's landscape.
			OptionsWallpaper.setSelectedLandscape(LOCATION_LANDSCAPE.equals(landscape) ? null : landscape);
			OptionsWallpaper.setDynamicMode(((CheckBoxPreference)findPreference("dynamic")).isChecked());
			OptionsWallpaper.setParallaxEnabled(((CheckBoxPreference)findPreference("parallax")).isChecked());
			SoundPreference sound = (SoundPreference)findPreference("sound");
			// Dividing by 100f turns the percentage back into the stored 0 to 1 range; 75 becomes
			// 0.75.
			OptionsWallpaper.setSoundVolume(sound.getValue() / 100f);
			sound.clean();
			OptionsWallpaperInspector.setVisible(((CheckBoxPreference)findPreference("inspector")).isChecked());
			// Every setter above only invalidates Options; apply() is called once, after all of
			// them.
			Options.geti().apply();
			super.onPause();
		}
	}
}
