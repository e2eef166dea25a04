/*
 * Hosts a preference fragment with two debug checkboxes and a report button. The checkboxes are
 * loaded from OptionsDebug each time the fragment starts, and written back and applied through
 * Options each time it pauses, so changes made on the screen reach the options only on pause.
 */
package yo.host.ui.options;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.support.v4.preference.PreferenceFragment;
import android.widget.Toast;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.ui.ButtonPreference;

import yo.app.lib.R;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;

/**
 * Debug settings, listed on the settings screen while the debug mode is on.
 */
public class DebugSettingsActivity extends AbstractSettingsActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, new MyFragment())
        .commit();
    setTitle("Debug");
  }

  public static class MyFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.debug_settings);

      // The cast needs debug_settings to declare "send_report" as a ButtonPreference; the listener
      // is given the fragment itself.
      ButtonPreference pref = (ButtonPreference) findPreference("send_report");
      pref.setTitle("Send report");
      pref.setOnClickListener(new SendReportClickListener(this));

      localizeStrings();
    }

    private void localizeStrings() {

    }

    public void onStart() {
      super.onStart();
      fill();
    }

    /**
     * Saves the checkbox states on every pause, before the superclass handles the pause.
     */
    public void onPause() {
      apply();
      super.onPause();
    }

    private void fill() {
      CheckBoxPreference checkPref = (CheckBoxPreference) findPreference("fps_counter");
      checkPref.setChecked(OptionsDebug.isFpsCounterVisible());
      checkPref = (CheckBoxPreference) findPreference("debug_panel");
      checkPref.setChecked(OptionsDebug.isPanelVisible());

    }

    private void apply() {
      CheckBoxPreference pref = (CheckBoxPreference) findPreference("fps_counter");
      OptionsDebug.setFpsCounterVisible(pref.isChecked());
      pref = (CheckBoxPreference) findPreference("debug_panel");
      OptionsDebug.setPanelVisible(pref.isChecked());
      // Applies the options once, after both debug flags are set.
      Options.geti().apply();
    }

    /**
     * Builds a plain-text report, a device line followed by the whole options JSON formatted for
     * reading, and offers it as a mail through a chooser.
     */
    final void sendReport() {
      String versionName = "?";
      // If the package lookup fails, the error is logged, the version shows as "?" and the report
      // is still sent.
      try {
        PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        versionName = pi.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        D.severe(e);
      }

      String device = "device...\n" + "manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL
              + ", store=play_store, version=" + versionName + "\n\n";

      String report = device + JsonUtil.formatForHuman(Options.geti().getJson());

      Intent i = new Intent(Intent.ACTION_SEND);
      // This MIME type asks for apps that send mail.
      i.setType("message/rfc822");
      i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-reports.example"});

      i.putExtra(Intent.EXTRA_SUBJECT, "YoWindow for Android report");
      i.putExtra(Intent.EXTRA_TEXT, report);
      try {
        startActivity(Intent.createChooser(i, "Send mail..."));
      }
      catch (ActivityNotFoundException ex) {
        Toast.makeText(getActivity(), "There are no email clients installed.",
                Toast.LENGTH_SHORT).show();
      }
    }

  }
}
