/*
 * Shows the About screen. It loads an HTML asset, fills in placeholders with the app's version
 * name and the device model and manufacturer, and displays the result in a WebView. The WebView
 * has JavaScript and a javaApi bridge enabled. A progress dialog is shown just before loading, and
 * onDestroy destroys the WebView before the superclass teardown.
 */
package yo.host.ui.options;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.locale.RsLocale;
import rs.lib.ui.RsUiUtil;
import rs.lib.util.RsUtil;

import yo.app.lib.R;
import yo.host.Host;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends ActionBarActivity {

	ProgressDialog myProgressDialog;

	public static final String PREFS_NAME = "debug_prefs";
	public static final String KEY_DEBUG_ENABLED = "key_debug_enabled";

	@Override
	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		WebView web = (WebView)findViewById(R.id.web_content);
		web.destroy();
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tracker t = Host.geti().getTracker();
		t.setScreenName("About");
		// Sends one screen view named "About" to the analytics tracker on each creation.
		t.send(new HitBuilders.AppViewBuilder().build());

		this.setContentView(R.layout.about_activity);

		RsUiUtil.enterFullScreen(this, findViewById(R.id.about_layout));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		String title = RsLocale.get("About");
		setTitle(title);

		WebView web = (WebView)findViewById(R.id.web_content);

		InputStream stream = null;

		try {
			stream = this.getAssets().open("about/about.html");
		} catch (IOException e) {
			e.printStackTrace();
		}

		String text = RsUtil.loadText(stream);

		try {
			// If the package lookup fails, the version placeholder stays as written in the HTML.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			String versionName = packageInfo.versionName;
			text = text.replace("<?=buildNumber?>", versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String device = Build.MODEL;
		String deviceManufacturer = Build.MANUFACTURER;

		// Yields text of the form "<model>", manufacturer: "<maker>", with the quotes included.
		text = text.replace("<?=device?>", "\"" + device +"\", manufacturer: \"" + deviceManufacturer + "\"");

		web.setWebChromeClient(new CustomWebClient(this));


		// The base URL is the asset's own location, so relative links and resources in the HTML
		// resolve against the about folder even though the page arrives as a string.
		final String ABOUT_URL = "file:///android_asset/about/about.html";
		JavaScriptApi jsApi = new JavaScriptApi(this,
				this.getApplicationContext());

		final WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Script in the loaded page reaches jsApi's exposed methods through the global name
		// javaApi.
		web.addJavascriptInterface(jsApi, "javaApi");
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(RsLocale.get("Please wait..."));
		myProgressDialog.setProgress(0);
		myProgressDialog.show();
		web.loadDataWithBaseURL(ABOUT_URL, text, "text/html",	"utf-8", null);
	}
}
