package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.controls.IconLabel;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;

import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.options.AboutActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.ui.copyrightBar.CopyrightBar;

/**
 * App's extras: the copyright bar's links, the debug panel and the analytics hits.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExtrasTest {

	/**
	 * Holds the tutorial flag as it was before the test, so tearDown can hand later tests the same
	 * setting.
	 */
	private boolean myTutorialComplete;

	@Before
	public void setUp() {
		myTutorialComplete = OptionsGeneral.isTutorialComplete();
		// With the tutorial marked complete, the test starts with no tutorial on screen.
		OptionsGeneral.setTutorialComplete(true);
	}

	@After
	public void tearDown() {
		OptionsGeneral.setTutorialComplete(myTutorialComplete);
		OptionsDebug.setPanelVisible(false);
		// Runs whatever the option changes posted on the main looper before the next test starts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void copyrightBarLabelsOpenTheirPages() throws Exception {
		final App app = StartedApp.start();
		final List<CopyrightBar> bars = new ArrayList<CopyrightBar>();
		collect(app.getView().getStage(), CopyrightBar.class, bars);
		final List<IconLabel> labels = new ArrayList<IconLabel>();
		collect(bars.get(0), IconLabel.class, labels);
		tap(app, labels.get(0));
		// The expected URL is built from the label text: it is lower-cased and a leading short
		// prefix is replaced by the host named in the matching replaceAll.
		String url = "http://" + labels.get(0).getText().toLowerCase().replaceAll("^f/", "facebook.com/").replaceAll("^vk/", "vk.com/").replaceAll("^@", "twitter.com/");
		// Only a URL that ends at a bare host gets the ?ref=android query; a URL with a path is
		// expected unchanged.
		assertView(url.endsWith(".com") ? url + "?ref=android" : url, app);
		// the server stand-in sends no link: the credit is plain until a forecast brings one
		assertFalse(labels.get(1).isInteractive());
		// The weather link is set and the bar is revalidated on the GL thread, the same thread the
		// other display-tree reads in this class use.
		StartedApp.onGl(app, new Callable<Void>() {
			public Void call() throws Exception {
				app.getModel().getLocation().weather.forecast.getWeatherLink().readJson(new JSONObject().put("url", "http://www.yr.no/place/x"));
				bars.get(0).invalidate();
				bars.get(0).validate();
				return null;
			}
		});
		assertTrue(labels.get(1).getText().startsWith("Forecast from ") && labels.get(1).isInteractive());
		tap(app, labels.get(1));
		assertView("http://www.yr.no/place/x", app);
	}

	@Test
	public void debugPanelDumpsSpriteTreeAndRestartsTutorial() throws Exception {
		final App app = StartedApp.start();
		OptionsDebug.setPanelVisible(true);
		final RsButton[] b = new RsButton[2];
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				b[0] = button(app, "M");
				b[1] = button(app, "Tu");
				// Only b[0] gates the wait; b[1] is read in the same pass and is used later
				// without a separate check.
				return b[0] != null;
			}
		}, app));
		tap(app, b[0]);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}, app));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.debug_actions_view);
		// The log is cleared so that the search below only sees output produced by this click.
		ShadowLog.clear();
		// Clicking the first row of the debug actions list is expected to print the sprite tree
		// under the YoPrint tag, and that output includes the debug panel's own container.
		list.performItemClick(null, 0, 0);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("YoPrint").toString().contains("RsFlowContainer \"Debug Panel\"");
			}
		}, app));
		ShadowDialog.getLatestDialog().dismiss();
		tap(app, b[1]);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				DisplayObjectContainer overlay = app.getViewController().getTutorialController().getOverlay();
				// The overlay must exist and also be attached to the stage; a created but
				// unattached overlay fails the check.
				return overlay != null && app.getView().getStage().children.contains(overlay);
			}
		}, app));
	}

	@Test
	public void selectionsAndSettingsSendHits() throws Exception {
		final App app = StartedApp.start();
		// Hits recorded before this point, including those from startup, are skipped by starting
		// the sublist at this count.
		int start = Host.geti().getTracker().getHits().size();
		// Re-opens the current location through an intent, which the expected list records as
		// app/atomicSelectLocation.
		app.onNewIntent(new Intent("open").putExtra("locationId", app.getModel().getLocation().getLocationId()));
		String old = app.getView().screen.yostage.getLandscape().info.getId();
		selectLandscape(app, NativeLandscapes.ID_LANDSCAPE_VALLEY);
		app.getViewController().openOptionsActivity();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		Robolectric.buildActivity(AboutActivity.class).setup();
		List<Map<String, String>> hits = Host.geti().getTracker().getHits();
		List<String> sent = new ArrayList<String>();
		for (Map<String, String> hit : hits.subList(start, hits.size())) {
			// Event hits are written as category/action and screen views by their screenName, so
			// the list reads like the expected string below.
			sent.add(hit.containsKey("action") ? hit.get("category") + "/" + hit.get("action") : hit.get("screenName"));
		}
		// The list of sent hits is built before the old landscape is restored, so this selection's
		// hit is not counted, and later tests see the original landscape.
		selectLandscape(app, old);
		assertEquals("[app/atomicSelectLocation, app/atomicSelectLandscape, app/openOptionsActivity, Settings, About]", sent.toString());
	}

	private static void selectLandscape(final App app, final String id) throws Exception {
		// Feeds a landscape selection result carrying selectedId; the wait below confirms that the
		// stage switched to that landscape.
		app.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("selectedId", id));
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return id.equals(app.getView().screen.yostage.getLandscape().info.getId());
			}
		}, app));
	}

	private static void assertView(final String url, App app) throws Exception {
		final ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		}, app));
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		// Only the NEW_TASK bit is compared, so other flags on the intent do not fail the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Returns the first button on the stage whose label text equals text exactly, or null while no
	 * such button exists, which lets waitUntil poll on it.
	 */
	private static RsButton button(App app, String text) {
		List<RsButton> buttons = new ArrayList<RsButton>();
		collect(app.getView().getStage(), RsButton.class, buttons);
		for (RsButton b : buttons) {
			if (b.getLabel() != null && text.equals(b.getLabel().getText())) return b;
		}
		return null;
	}

	private static void tap(App app, final RsControl dob) throws Exception {
		Point p = StartedApp.onGl(app, new Callable<Point>() {
			public Point call() {
				// The control's local centre is converted to global stage coordinates; this runs
				// on the GL thread together with the other display-tree reads.
				return DisplayUtil.localToGlobal(dob, new Point(dob.getWidth() / 2, dob.getHeight() / 2));
			}
		});
		View view = app.getView().glView;
		long t = SystemClock.uptimeMillis();
		// Both events share time t for their down and event times, so they form a zero-length tap
		// at the control's centre.
		for (int action = 0; action < 2; action++) { // ACTION_DOWN, ACTION_UP
			MotionEvent e = MotionEvent.obtain(t, t, action, p.x, p.y, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * Walks the tree depth-first, adding each node before its children, so out lists matches in
	 * tree order; a node that is not a container ends the recursion.
	 */
	private static <T> void collect(DisplayObject dob, Class<T> cls, List<T> out) {
		if (cls.isInstance(dob)) out.add(cls.cast(dob));
		if (!(dob instanceof DisplayObjectContainer)) return;
		for (Object child : ((DisplayObjectContainer) dob).children) collect((DisplayObject) child, cls, out);
	}
}
