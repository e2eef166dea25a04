package yo.host.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import yo.app.App;
import yo.app.StartedApp;
import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.options.Options;

/**
 * Redeem and restore as the user reaches them: App opens the settings, the settings open the
 * advanced screen, and its choice comes back to App. Batch's stand-in pays nothing, so the
 * licence stays free.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
	private App myApp;

	@Before
	public void setUp() throws Exception {
		// A fresh start with no options, before App starts, so the licence begins free.
		Options.geti().clear();
		Host.geti().onCreate();
		assertNull(Host.geti().launchException);
		// Blocks until the scene is shown, or fails after about a minute.
		myApp = StartedApp.start();
		assertTrue(Host.geti().getModel().getLicenseManager().isFree());
	}

	@Test
	public void aRedeemCodeIsRefusedAndTheLicenceStaysFree() {
		choose("redeem_code", SettingsActivity.RESULT_REDEEM_CODE);
		// The newest alert dialog is the code prompt opened by the result App received.
		AlertDialog ask = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		((EditText)ask.findViewById(R.id.editText)).setText(" A-CODE ");
		// The positive button submits the code.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal arrives later on the main looper, so assertAnswer idles it first.
		assertAnswer("Unexpected code");
	}

	@Test
	public void restoringFindsNothingAndTheLicenceStaysFree() {
		choose("restore_privileges", SettingsActivity.RESULT_RESTORE_PRIVILEGES_CODE);
		assertAnswer("No privileges available");
	}

	/**
	 * Opens the settings from App and the advanced screen from them, picks the entry; the result
	 * goes back the way the system returns it.
	 */
	private void choose(String key, int resultCode) {
		// Robolectric records the started intent instead of starting the settings.
		myApp.getViewController().openOptionsActivity();
		Intent toSettings = shadowOf(myApp).getNextStartedActivityForResult().intent;
		// Built by hand from the recorded intent, as the system would start it.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		click(settings, "advanced");
		Intent toAdvanced = shadowOf(settings).getNextStartedActivityForResult().intent;
		AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class, toAdvanced).setup().get();
		// The entry finishes the advanced screen with its result code.
		click(advanced, key);
		assertTrue(advanced.isFinishing());
		assertEquals(resultCode, shadowOf(advanced).getResultCode());

		// The settings screen passes the same code up and finishes too.
		shadowOf(settings).receiveResult(toAdvanced, resultCode, null);
		assertTrue(settings.isFinishing());
		assertEquals(resultCode, shadowOf(settings).getResultCode());
		// Only now does App act: it opens the prompt or the restore.
		shadowOf(myApp).receiveResult(toSettings, resultCode, null);
	}

	private static void click(FragmentActivity activity, String key) {
		PreferenceFragment fragment = (PreferenceFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Preference pref = fragment.findPreference(key);
		// Calls the listener directly; it must exist and return true, i.e. report the click as
		// handled.
		assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
	}

	/**
	 * Batch answers later on the main thread; the app shows the answer in a dialog.
	 */
	private static void assertAnswer(String message) {
		ShadowLooper.idleMainLooper();
		// The answer is newer than the prompt, so it is now the latest dialog.
		AlertDialog answer = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		// The exact text, so a different answer fails here rather than only the licence check.
		assertEquals(message, ((TextView)answer.findViewById(android.R.id.message)).getText().toString());
		assertTrue(Host.geti().getModel().getLicenseManager().isFree());
	}
}
