/*
 * Each test starts from a host restarted with no options file and no options in memory, then
 * drives one settings screen as the app opens it. The general screen's changes must be in the
 * options file once the screen has paused and the queued saves are done. Picking the US preset
 * changes how temperatures are formatted. The debug screen's report button starts a mail chooser
 * whose text ends with the options, and the about page must carry the build's version name and the
 * device model.
 */
package yo.host.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.preference.PreferenceFragment;
import android.webkit.WebView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.json.JsonDiskSaveTask;
import rs.lib.json.JsonUtil;
import rs.lib.unit.Aspects;
import rs.lib.unit.UnitManager;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.options.Options;

/**
 * The settings screens as the app opens them: what they change reaches the options and the
 * rest of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * The file the host reads options from and saves them to, in the app's files directory.
	 */
	private File myOptionsFile;

	@Before
	public void setUp() {
		// the options singleton outlives a test: start each one with no options at all
		myOptionsFile = new File(Host.geti().getFilesDir(), HostModel.OPTIONS_FILE_NAME);
		// Deleted before the restart, so onCreate finds no file and every option starts at its
		// default.
		myOptionsFile.delete();
		Options.geti().clear();
		Host.geti().onCreate();
		assertNull(Host.geti().launchException);
	}

	@Test
	public void changedSettingsAreInTheOptionsFileAfterTheScreenPauses() throws Exception {
		// After setup the preference fragment is attached at android.R.id.content, where
		// findFragment looks for it.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceFragment fragment = findFragment(controller.get());
		((CheckBoxPreference)fragment.findPreference("parallax_effect")).setChecked(false);
		((CheckBoxPreference)fragment.findPreference("show_temperature_in_status_bar")).setChecked(false);
		((CheckBoxPreference)fragment.findPreference("full_screen")).setChecked(true);
		((SoundPreference)fragment.findPreference("sound")).setValue(35);

		// The file is only checked after the screen pauses, so the changes must have been saved by
		// then.
		controller.pause();
		// Returns once a save started after the pause has finished, so saves queued before it have
		// finished too.
		waitForSaves();

		JSONObject json = JsonUtil.load(myOptionsFile);
		// Each default is the opposite of the expected value, so a missing key also fails its
		// assertion.
		assertFalse(JsonUtil.getBoolean(JsonUtil.getJson(json, "general"), "parallax", true));
		assertTrue(JsonUtil.getBoolean(JsonUtil.getJson(json, "general"), "immersiveMode", false));
		assertFalse(JsonUtil.getBoolean(JsonUtil.getJson(json, "notification/temperature"), "enabled", true));
		// The sound preference's 35 is stored as the volume 0.35.
		assertEquals(0.35f, JsonUtil.getFloat(JsonUtil.getJson(json, "sound"), "volume", 0), 0.001f);
	}

	@Test
	public void usPresetShowsTemperaturesInFahrenheit() {
		// Starts metric, so choosing "us" is a real change.
		UnitManager.geti().selectUnitSystem(UnitManager.SYSTEM_METRIC);
		ActivityController<UnitsSettingsActivity> controller = Robolectric.buildActivity(UnitsSettingsActivity.class).setup();
		ListPreference presets = (ListPreference)findFragment(controller.get()).findPreference("key_units_current");

		// what the list's dialog does with a choice
		assertTrue(presets.getOnPreferenceChangeListener().onPreferenceChange(presets, "us"));
		// The listener gets the choice first and the value is set afterwards, in the order the
		// list's dialog uses.
		presets.setValue("us");
		controller.pause();

		// 20 °C × 9/5 + 32 = 68 °F, so the US preset is what formats the temperature.
		assertEquals("68°F", UnitManager.geti().formatAspect(Aspects.TEMPERATURE, 20));
	}

	@Test
	public void sendReportMailsTheOptions() {
		ActivityController<DebugSettingsActivity> controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
		FragmentActivity activity = controller.get();

		// The screen's preference button sends the report.
		activity.findViewById(rs.lib.R.id.preference_button).performClick();

		// Started as a plain activity, not for a result.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// Only the presence of recipients is checked, not who they are.
		assertNotNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Whatever text comes first, the body must end with the options in their human-readable
		// JSON form.
		assertTrue(text, text.endsWith(JsonUtil.formatForHuman(Options.geti().getJson())));
	}

	@Test
	public void aboutShowsTheBuildNumberAndDevice() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		WebView web = (WebView)activity.findViewById(yo.app.lib.R.id.web_content);
		// The shadow keeps the HTML last passed to loadDataWithBaseURL.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		// The version must stand alone between two tags, the device model must appear quoted, and
		// no "<?=" may be left anywhere in the page.
		assertTrue(html, html.contains(">" + version + "<") && html.contains("Device: \"" + Build.MODEL + "\"") && !html.contains("<?="));
	}

	/**
	 * The cast fails if the content fragment is not a preference fragment.
	 */
	private static PreferenceFragment findFragment(FragmentActivity activity) {
		return (PreferenceFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Saves are written one after the other: a save started now finishes after those before it.
	 */
	private void waitForSaves() throws Exception {
		// A save task for an empty JSON object written to marker.json, used only to know when
		// earlier saves are done.
		JsonDiskSaveTask marker = new JsonDiskSaveTask(new File(Host.geti().getFilesDir(), "marker.json").getAbsolutePath(), new JSONObject());
		marker.start();
		// At most 500 rounds of 10 ms sleep plus a looper run, about five seconds of sleeping,
		// before the assertion below fails.
		for (int i = 0; i < 500 && !marker.isFinished(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(marker.isFinished());
	}
}
