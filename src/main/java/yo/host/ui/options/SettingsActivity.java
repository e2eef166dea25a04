/*
 * Main settings screen. It hosts a preference fragment that localizes titles, opens sub-screens or
 * returns result codes to the caller, and syncs check boxes and sound volume with the option
 * stores. onResume reads the options into the widgets, and onPause writes them back and calls
 * Options.apply(), so edits are stored when the screen is left or covered.
 * RESULT_GET_FULL_VERSION, RESULT_REDEEM_CODE and RESULT_RESTORE_PRIVILEGES_CODE are set on the
 * activity just before it finishes, so its caller can act on them.
 */
package yo.host.ui.options;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsNotification;
import yo.host.model.options.OptionsSound;

public class SettingsActivity extends AbstractSettingsActivity {

	/**
	 * Request code for the advanced screen, checked in onActivityResult.
	 */
	public static final int ACTIVITY_REQUEST_ADVANCED = 1;
	public static final int RESULT_GET_FULL_VERSION = 1;
	public static final int RESULT_UPDATE_WEATHER = 2;
	public static final int RESULT_REDEEM_CODE = 3;
	public static final int RESULT_RESTORE_PRIVILEGES_CODE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment goes into android.R.id.content, the activity's root content area, so no
		// layout file is needed.
		getSupportFragmentManager().beginTransaction()
		.replace(android.R.id.content, new MyFragment())
		.commit();
		
        String title = RsLocale.get("Options");
        // When the localized string is exactly "Options", the title shows "Settings" instead.
        if(title.equals("Options")) title = "Settings";
        setTitle(title);

		// While this screen is open, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * onPreferenceChange accepts every change, because apply() reads the values straight from the
	 * widgets.
	 */
	public static class MyFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

		/**
		 * Cached on the first onResume. The debug entry is removed from its category when debug
		 * mode is off, and after that findPreference cannot reach it; the cached object lets it be
		 * added back later.
		 */
		private Preference myDebugPref;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Tracker t = Host.geti().getTracker();
			t.setScreenName("Settings");
			t.send(new HitBuilders.AppViewBuilder().build());

			addPreferencesFromResource(R.xml.settings);

			findPreference("units").setTitle(RsLocale.get("Units"));
			findPreference("vote").setTitle(RsLocale.get("Vote!"));
			findPreference("vote").setSummary(RsLocale.get("Vote for YoWindow, thank you") + " :)");

			findPreference("parallax_effect").setTitle(RsLocale.get("Parallax effect"));
			findPreference("parallax_effect").setSummary(RsLocale.get("An illusion of 3D space when you tilt the device"));

			Preference prefGetFullVersion = findPreference("get_full_version");
			prefGetFullVersion.setTitle(RsLocale.get("Get Full Version"));
			// Picks the summary key by which raw string the locale has: "No advertising" if
			// present, else the longer text if present, else "No advertising" again.
			String noAd = "No advertising";
			if(RsLocale.getRaw(noAd) == null) {
				noAd = "No ads, no limitations, all landscapes available";
				if(RsLocale.getRaw(noAd) == null) noAd = "No advertising";
			}
			prefGetFullVersion.setSummary(RsLocale.get(noAd));

			Preference prefTemp = findPreference("show_temperature_in_status_bar");
			prefTemp.setTitle(RsLocale.get("Temperature in Status Bar"));
			prefTemp.setSummary(RsLocale.get("Show temperature for \"Home\" location"));

			Preference prefFullScreen = findPreference("full_screen");
			// full_screen may be absent from the settings XML, so it is null-checked here and in
			// fill() and apply().
			if(prefFullScreen != null) prefFullScreen.setTitle(RsLocale.get("Full Screen"));

			findPreference("sound").setTitle(RsLocale.get("Sound"));
			findPreference("wallpaper").setTitle(RsLocale.get("Wallpaper"));
			findPreference("about").setTitle(RsLocale.get("About"));
			findPreference("category_advanced").setTitle(RsLocale.get("Advanced"));
			findPreference("advanced").setTitle(RsLocale.get("Advanced"));
		}

		/**
		 * Keys are compared case-insensitively. Returns false for unhandled keys so that default
		 * handling runs.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean result = true;
			String key = preference.getKey();
			if ("get_full_version".equalsIgnoreCase(key)) {
				// The purchase is left to the caller: settings sets the result code and closes.
				this.getActivity().setResult(RESULT_GET_FULL_VERSION);
				this.getActivity().finish();
			} else
				if ("vote".equalsIgnoreCase(key)) {
					String url = HostModel.getProductRatePageUrl();
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setData(Uri.parse(url));
					// If nothing handles the rate-page URL, it falls back to the store web page;
					// if that also fails, the error is only logged.
					try {
						startActivity(viewIntent);
					} catch (ActivityNotFoundException e) {
						String marketUrl = "https://play.google.com/store/apps/details?id=yo.app";
						viewIntent = new Intent(Intent.ACTION_VIEW);
						viewIntent.setData(Uri.parse(marketUrl));
						try {
							startActivity(viewIntent);
						} catch (ActivityNotFoundException e2) {
							D.severe(e);
						}
					}
				} else
					if ("units".equalsIgnoreCase(key)) {
						Intent intent = new Intent(this.getActivity(), UnitsSettingsActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the
						// front and clears the activities above it, instead of stacking another
						// copy.
						intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else
						if ("wallpaper".equalsIgnoreCase(key)) {
							Intent intent = new Intent(this.getActivity(), WallpaperSettingsActivityForApp.class);
							intent.putExtra("inApp", true);
							intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else
							if ("debug".equalsIgnoreCase(key)) {
								Intent intent = new Intent(this.getActivity(), DebugSettingsActivity.class);
								intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else
								if ("about".equalsIgnoreCase(key)) {
									Intent intent = new Intent(this.getActivity(), AboutActivity.class);
									intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else
									if ("advanced".equalsIgnoreCase(key)) {
										Intent intent = new Intent(this.getActivity(), AdvancedActivity.class);
										intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// Started for a result so that redeem and restore outcomes
										// can be passed on in onActivityResult.
										this.startActivityForResult(intent, ACTIVITY_REQUEST_ADVANCED);
									} else
										result = false;
			return result;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			D.p("SettingsActivity.onActivityResult(), requestCode=" + requestCode + ", resultCode=" + resultCode);

			// Only redeem and restore results from the advanced screen are passed on: the same
			// code is set on this activity, which then finishes. Any other result keeps settings
			// open.
			switch (requestCode) {

			case ACTIVITY_REQUEST_ADVANCED:
				switch (resultCode) {
				case RESULT_REDEEM_CODE:
				case RESULT_RESTORE_PRIVILEGES_CODE: {
					getActivity().setResult(resultCode);
					getActivity().finish();
					break;
				}
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// Listeners are attached on every resume. The units summary is read again because the
			// units screen may have changed it.
			Preference prefVote = findPreference("vote");
			prefVote.setOnPreferenceClickListener(MyFragment.this);

			findPreference("about").setOnPreferenceClickListener(MyFragment.this);

			Preference prefUnits = findPreference("units");
			prefUnits.setOnPreferenceClickListener(MyFragment.this);
			prefUnits.setSummary(UnitsSettingsActivity.getCurrentUnitsName());

			findPreference("wallpaper").setOnPreferenceClickListener(MyFragment.this);
			findPreference("advanced").setOnPreferenceClickListener(MyFragment.this);

			PreferenceScreen screen = (PreferenceScreen)findPreference("root");

			Preference getFullVersionPref = findPreference("get_full_version");
			// Under a free license the purchase entry stays clickable; otherwise it is removed
			// from the root screen. After removal findPreference returns null, which is why the
			// null check is needed on later resumes.
			if (Host.geti().getModel().getLicenseManager().isFree()) {
				getFullVersionPref.setOnPreferenceClickListener(MyFragment.this);
			}
			else {
				if (getFullVersionPref != null) screen.removePreference(getFullVersionPref);
			}

			findPreference("full_screen");

			PreferenceCategory advancedCategory = (PreferenceCategory)findPreference("category_advanced");
			if (myDebugPref == null) myDebugPref = advancedCategory.findPreference("debug");
			Preference debugPref = myDebugPref;
			debugPref.setOnPreferenceClickListener(MyFragment.this);
			// The debug entry is added or removed on each resume to follow the current debug mode.
			if (OptionsDebug.isDebugMode()) {
				advancedCategory.addPreference(debugPref);
			}
			else {
				advancedCategory.removePreference(debugPref);
			}

			fill();
		}

		@Override
		public void onPause() {
			super.onPause();
			apply();
		}

		/**
		 * Copies the stored options into the widgets. Volume is stored as a 0..1 fraction and
		 * shown as a truncated percent; for example, 0.756 becomes 75.
		 */
		private void fill() {
			CheckBoxPreference parallax = (CheckBoxPreference)findPreference("parallax_effect");
			parallax.setChecked(OptionsGeneral.isParallaxEnabled());

			CheckBoxPreference temperatureOnNotification = (CheckBoxPreference)findPreference("show_temperature_in_status_bar");
			temperatureOnNotification.setChecked(OptionsNotification.isTemperatureEnabled());

			CheckBoxPreference fullScreen = (CheckBoxPreference)findPreference("full_screen");
			if (fullScreen != null) {
				fullScreen.setChecked(OptionsGeneral.isImmersiveModeEnabled());
			}

			SoundPreference soundPref = (SoundPreference)findPreference("sound");
			soundPref.setValue((int)(OptionsSound.getVolume() * 100));
		}

		/**
		 * Reverse of fill(): writes the widget states into the option stores, turning the percent
		 * back into a fraction (75 becomes 0.75). Options.apply() is called once, after all the
		 * setters.
		 */
		private void apply() {
			CheckBoxPreference parallax = (CheckBoxPreference)findPreference("parallax_effect");
			OptionsGeneral.setParallaxEnabled(parallax.isChecked());

			CheckBoxPreference temperatureOnNotification = (CheckBoxPreference)findPreference("show_temperature_in_status_bar");
			OptionsNotification.setTemperatureEnabled(temperatureOnNotification.isChecked());

			CheckBoxPreference fullScreen = (CheckBoxPreference)findPreference("full_screen");
			if (fullScreen != null) {
				OptionsGeneral.setImmersiveModeEnabled(fullScreen.isChecked());
			}

			SoundPreference soundPref = (SoundPreference)findPreference("sound");
			OptionsSound.setVolume((float)soundPref.getValue() / 100.0f);
			soundPref.clean();

			Options.geti().apply();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return true;
		}
	}
}
