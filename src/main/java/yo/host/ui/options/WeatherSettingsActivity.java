/*
 * Shows two provider lists, one for current weather and one for the forecast, each filled from a
 * fixed id array with display names from WeatherManager. A change stores the id in OptionsWeather,
 * hands it to the WeatherManager at once and updates the summary. The options are applied only
 * when the fragment pauses.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsWeather;
import yo.lib.model.weather.WeatherManager;

/**
 * Debug screen: the global providers of current weather and of the forecast. A choice is stored
 * in the options and given to the WeatherManager at once.
 */
public class WeatherSettingsActivity extends AbstractSettingsActivity {
	private static final String KEY_CURRENT_PROVIDER = "current_provider";
	private static final String KEY_FORECAST_PROVIDER = "forecast_provider";

	/**
	 * Entry values of the two lists; the selected id is passed on as it stands.
	 */
	private static final String[] CURRENT_PROVIDER_IDS = new String[] {"metar", "owm", "wunderground"};
	private static final String[] FORECAST_PROVIDER_IDS = new String[] {"yrno", "nws", "owm", "wunderground"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
		.replace(android.R.id.content, new MyFragment())
		.commit();
		setTitle(RsLocale.get("Weather"));
	}

	public static class MyFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.weather_settings);
			WeatherManager manager = WeatherManager.geti();
			// Each list starts on the manager's current provider, not on the stored option.
			fillList(KEY_CURRENT_PROVIDER, RsLocale.get("Current weather"), CURRENT_PROVIDER_IDS, manager.getCurrentProviderId());
			fillList(KEY_FORECAST_PROVIDER, RsLocale.get("Forecast"), FORECAST_PROVIDER_IDS, manager.getForecastProviderId());
		}

		@Override
		public void onPause() {
			Options.geti().apply();
			super.onPause();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The entry values are the id strings set in fillList, so the cast holds. Any key
			// other than the current-provider key is handled as the forecast list.
			String id = (String)newValue;
			if (KEY_CURRENT_PROVIDER.equals(preference.getKey())) {
				OptionsWeather.setCurrentProviderId(id);
				WeatherManager.geti().setCurrentProviderId(id);
			} else {
				OptionsWeather.setForecastProviderId(id);
				WeatherManager.geti().setForecastProviderId(id);
			}
			preference.setSummary(WeatherManager.getProviderName(id));
			// Returning true lets the list keep the new value.
			return true;
		}

		private void fillList(String key, String title, String[] ids, String selectedId) {
			ListPreference list = (ListPreference)findPreference(key);
			String[] names = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				names[i] = WeatherManager.getProviderName(ids[i]);
			}
			list.setTitle(title);
			list.setEntries(names);
			list.setEntryValues(ids);
			list.setValue(selectedId);
			// The summary shows the chosen provider's name rather than its id.
			list.setSummary(WeatherManager.getProviderName(selectedId));
			list.setOnPreferenceChangeListener(this);
		}
	}
}
