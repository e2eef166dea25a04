/*
 * Starts the app with StartedApp and checks it as launched: the home location and its weather,
 * swipe and double-tap time control, weather updates, sharing, the free edition's banner and
 * forecast limit, and the overflow menu's actions. Gestures are sent as MotionEvents to the GL
 * view. Menu actions go through clickMenuItem, which opens the overflow popup and clicks a row
 * chosen by item id. Started activities are read from Robolectric's shadows, and asynchronous
 * results are awaited with StartedApp.waitUntil.
 */
package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.LoginActivity;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.lib.R;
import yo.app.ui.FacebookShareActivity;
import yo.app.ui.OverflowMenuController;
import yo.host.model.HostModel;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.options.SettingsActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.Weather;

/**
 * App as the launcher starts it, against the weather server stand-in (free edition).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void showsHomeWithServerWeather() throws Exception {
		final App app = StartedApp.start();
		Location location = app.getModel().getLocation();
		assertEquals(Location.ID_HOME, location.getLocationId());
		// Home must resolve to this fixed id and name from the weather data the server returns in
		// the test setup.
		assertEquals("5128581", location.getResolvedId());
		assertEquals("New York City", location.getInfo().getName());
		Weather weather = app.getModel().getMomentModel().weather;
		assertTrue(weather.have);
		assertTrue(weather.temperature.isProvided());
	}

	@Test
	public void swipeMovesTimeAndDoubleTapGoesLive() throws Exception {
		// With the tutorial marked complete, the gestures reach the time control instead of the
		// tutorial.
		OptionsGeneral.setTutorialComplete(true);
		final App app = StartedApp.start();
		final Moment moment = app.getModel().getMomentModel().moment;
		View view = app.getView().glView;
		// The swipe runs at three quarters of the view height, from 20% to 80% of its width in six
		// steps of 10%.
		float y = view.getHeight() * 0.75f;
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y);
		for (int i = 1; i <= 6; i++) {
			touch(view, t, MotionEvent.ACTION_MOVE, view.getWidth() * (0.2f + i * 0.1f), y);
		}
		touch(view, t, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A rightward swipe must leave live mode and move the moment more than an hour (3
				// 600 000 ms) past now.
				return !moment.isLive() && moment.requestGmt().getTime() > TimeUtil.createGmt().getTime() + 3600000L;
			}
		}, app));
		// Two down/up pairs in quick succession make the double tap, and each pair gets its own
		// down time.
		for (int i = 0; i < 2; i++) {
			t = SystemClock.uptimeMillis();
			touch(view, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y);
			touch(view, t, MotionEvent.ACTION_UP, view.getWidth() / 2f, y);
		}
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return moment.isLive();
			}
		}, app));
	}

	@Test
	public void updateWeatherLoadsAgain() throws Exception {
		App app = StartedApp.start();
		final Set<String> received = Collections.synchronizedSet(new HashSet<String>());
		EventListener onReceived = new EventListener() {
			@Override
			public void onEvent(Event e) {
				WeatherRequest request = (WeatherRequest) ((DeltaEvent) e).delta;
				// Only forced, successful responses are recorded, so ordinary loads do not satisfy
				// the wait.
				if (request.isForceUpdate() && !request.isError()) received.add(request.requestId);
			}
		};
		WeatherManager.geti().onWeatherReceived.add(onReceived);
		try {
			clickMenuItem(app, OverflowMenuController.ID_UPDATE_WEATHER);
			assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return received.contains("current") && received.contains("forecast");
				}
			}, app));
		} finally {
			// WeatherManager.geti() is shared across tests, so the listener is removed even when
			// the wait fails.
			WeatherManager.geti().onWeatherReceived.remove(onReceived);
		}
	}

	@Test
	public void shareWritesImageAndOpensChooser() throws Exception {
		App app = StartedApp.start();
		clickMenuItem(app, OverflowMenuController.ID_SHARE);
		final ShadowActivity shadow = shadowOf(app);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		}, app));
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream extra holds a
		// file URI whose path must point to a non-empty image.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File image = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.length() > 0);
		Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// The first initial intent is the chooser's extra entry, and it must target
		// FacebookShareActivity.
		assertEquals(FacebookShareActivity.class.getName(), ((Intent) initial[0]).getComponent().getClassName());

		// the chooser's extra entry shows the image and fills the text; Post goes to the login
		FacebookShareActivity facebook = Robolectric.buildActivity(FacebookShareActivity.class, (Intent) initial[0]).setup().get();
		assertTrue(facebook.myImageView.getDrawable() != null);
		facebook.findViewById(R.id.button_fill_weather).performClick();
		// The fill button must put exactly the send intent's EXTRA_TEXT into the post field.
		assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), facebook.myPostTextView.getText().toString());
		facebook.findViewById(R.id.button_post).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(facebook).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeEditionShowsBannerAndLimitsForecast() throws Exception {
		// no banner during the tutorial
		OptionsGeneral.setTutorialComplete(true);
		final App app = StartedApp.start();
		final ViewGroup ads = (ViewGroup) app.findViewById(R.id.ads_container);
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The banner is taken as the last child of the ads container; it must be an
				// AdView, and both it and the container must be visible.
				View banner = ads.getChildAt(ads.getChildCount() - 1);
				return ads.getVisibility() == View.VISIBLE && banner instanceof AdView && banner.getVisibility() == View.VISIBLE;
			}
		}, app));

		// today and the next two days have weather, the day after has none
		final MomentModel momentModel = app.getModel().getMomentModel();
		boolean[] have = StartedApp.onGl(app, new Callable<boolean[]>() {
			@Override
			public boolean[] call() {
				boolean[] result = new boolean[2];
				// Checks two and three days ahead of now; each result is stored at index days - 2.
				for (int days = 2; days <= 3; days++) {
					Moment moment = momentModel.moment;
					// Sets the moment to the zone's local time now plus days × 86 400 000 ms; for
					// example, days = 3 adds 259 200 000 ms.
					moment.setLocalTimeMs(TimeUtil.createLocalTime(moment.getTimeZone()).getTime() + days * 24 * 3600000L);
					moment.apply();
					// A day counts only when weather exists for it and is not marked as limited.
					result[days - 2] = momentModel.weather.have && !momentModel.weather.getLimited();
				}
				return result;
			}
		});
		assertTrue(have[0]);
		assertFalse(have[1]);
	}

	@Test
	public void menuOpensWallpaperChooserSettingsAndStorePage() throws Exception {
		App app = StartedApp.start();
		clickMenuItem(app, OverflowMenuController.ID_SETTINGS);
		// getNextStartedActivity removes the intent it returns, so each following check sees only
		// the intent its own click started.
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		clickMenuItem(app, OverflowMenuController.ID_WALLPAPER_PICKER);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The wallpaper intent must name the live wallpaper component to preselect, and its class
		// name is checked.
		ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals("yo.wallpaper.Wallpaper", component.getClassName());

		clickMenuItem(app, OverflowMenuController.ID_RATE);
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(HostModel.getProductRatePageUrl(), intent.getDataString());
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		// The down time stays at the gesture's start while the event time is now, so every event
		// of one gesture shares a down time.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Opens the overflow menu as the header's button does and clicks the row of the given item.
	 */
	private static void clickMenuItem(App app, long id) {
		app.getController().getOverflowMenuController().open();
		// The menu's list is taken from the most recent popup window that Robolectric recorded.
		View content = shadowOf(app.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) content.findViewById(R.id.overflow_menu_list);
		// The row is chosen by adapter id rather than position; a missing id ends in an
		// AssertionError that names it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == id) {
				list.performItemClick(null, i, id);
				return;
			}
		}
		throw new AssertionError("no menu item " + id);
	}
}
