/*
 * Shows a preference screen inside an activity whose whole content is one fragment. The fragment
 * builds its entries from an XML resource in onCreate. It drops the weather entry unless D.debug
 * holds, and drops the redeem and restore entries unless the license is free. onStart rebinds the
 * click listeners and loads the fun checkbox, and onPause writes the checkbox back. Clicking
 * weather opens a child settings activity, while clicking redeem or restore ends this activity
 * with result 3 or 4 for its caller.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;

/**
 * Advanced settings, opened from the settings screen; the redeem and restore result codes its
 * fragment sets go back to the settings screen.
 */
public class AdvancedActivity extends AbstractSettingsActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Replacing android.R.id.content makes the fragment the activity's whole view. commit() only
    // schedules the transaction, so the fragment's own onCreate runs after this method returns.
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, new MyFragment())
        .commit();
    // The title is looked up in RsLocale by its English text, like every entry title in the
    // fragment.
    setTitle(RsLocale.get("Advanced"));
  }

  /**
   * Settings screen for the weather, fun, redeem-code and restore-privileges preferences; the fun
   * option is loaded on start and saved on pause.
   */
  public static class MyFragment
      extends PreferenceFragment
      implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Request code passed when the weather settings activity is started for result.
     */
    private static final int ACTIVITY_REQUEST_WEATHER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Every lookup below assumes its key exists in advanced_settings; a missing key would make
      // the setTitle calls and casts throw NullPointerException.
      addPreferencesFromResource(R.xml.advanced_settings);

      // Entries can only be removed through this parent, so the XML's top screen must carry the
      // key "root".
      PreferenceScreen root = (PreferenceScreen) findPreference("root");
      Preference weatherPref = findPreference("weather");
      // Outside debug builds the weather entry is removed from the screen, so
      // findPreference("weather") returns null later and fill() has to check for that.
      if (!D.debug) {
        root.removePreference(weatherPref);
      } else {
        weatherPref.setTitle(RsLocale.get("Weather"));
      }
      Preference funPref = findPreference("fun");
      funPref.setTitle(RsLocale.get("I want to have fun"));
      funPref.setSummary(RsLocale.get("Enable surprises"));

      // Redeem and restore only make sense on a free license, so on any other license both entries
      // are removed from the screen.
      boolean free = Host.geti().getModel().getLicenseManager().isFree();
      // One local is reused for both license-dependent entries. Each branch either titles its
      // entry or removes it, never both.
      Preference pref = findPreference("redeem_code");

      if (free) {
        pref.setTitle(RsLocale.get("Redeem code"));
      } else {
        root.removePreference(pref);
      }

      pref = findPreference("restore_privileges");
      if (free) {
        pref.setTitle(RsLocale.get("Restore privileges"));
      } else {
        root.removePreference(pref);
      }
    }

    public void onStart() {
      super.onStart();
      fill();
    }

    /**
     * Saving before super.onPause() writes the checkbox state every time the screen leaves the
     * foreground, so no separate save action is needed.
     */
    public void onPause() {
      apply();
      super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      // Every change is accepted; values are only read back in apply().
      return true;
    }

    private void fill() {
      // Listeners are set in onStart rather than onCreate, so they are attached again each time the
      // fragment starts. A null check is needed for every entry onCreate may have removed.
      Preference pref = findPreference("weather");
      if (pref != null) pref.setOnPreferenceClickListener(this);

      // The fun entry is never removed, so this cast and its use need no null check.
      CheckBoxPreference checkPref = (CheckBoxPreference) findPreference("fun");
      checkPref.setChecked(OptionsGeneral.isFunEnabled());

      pref = findPreference("redeem_code");
      if (pref != null) pref.setOnPreferenceClickListener(this);

      pref = findPreference("restore_privileges");
      if (pref != null) pref.setOnPreferenceClickListener(this);
    }

    /**
     * Reads the checkbox into OptionsGeneral and then has Options apply the change. The cast and
     * call need no null check because the fun entry is never removed.
     */
    private void apply() {
      CheckBoxPreference pref = (CheckBoxPreference) findPreference("fun");
      OptionsGeneral.setFunEnabled(pref.isChecked());
      Options.geti().apply();
    }

    /**
     * Keys are compared ignoring case. An unknown key returns false, which leaves the click to the
     * preference's default handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
      boolean processed = false;
      if ("weather".equalsIgnoreCase(preference.getKey())) {
        Intent i = new Intent(getActivity(), WeatherSettingsActivity.class);
        // CLEAR_TOP is ORed into the intent's flags, so a weather screen already on the back stack
        // is brought forward and the activities above it are closed.
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, ACTIVITY_REQUEST_WEATHER);
        processed = true;
      } else if ("redeem_code".equalsIgnoreCase(preference.getKey())) {
        // result codes are handled by the calling activity
        getActivity().setResult(3);
        // The result must be set before finish() for the caller to receive it; finishing here
        // returns control to that caller at once.
        getActivity().finish();
        processed = true;
      } else if ("restore_privileges".equalsIgnoreCase(preference.getKey())) {
        // Same pattern as redeem, with result 4.
        getActivity().setResult(4);
        getActivity().finish();
        processed = true;
      }
      return processed;
    }
  }
}
