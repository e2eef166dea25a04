/*
 * Runs the whole app through StartedApp and checks the HUD it shows: the forecast panel's day
 * tiles, the inspector's weather lines in the chosen units, inspector swipes, time bar drags and
 * the LIVE button, taps that toggle the full HUD, the forecast limit of the free license, the
 * tutorial, a landscape error on a tablet screen and the inspector's fade. Touches reach the app's
 * GL view as motion events. The display tree is read on App's GL thread through gl(), and
 * conditions are polled with waitFor or soon because the app's threads update the view on their
 * own.
 */
package yo.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.json.JsonUtil;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.SwipeController;
import rs.lib.unit.UnitManager;

import yo.app.App;
import yo.app.StartedApp;
import yo.app.view.screen.AppScreen;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsUi;
import yo.host.model.options.OptionsGeneral;
import yo.lib.model.location.Location;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.ui.forecastPanel.DayTile;
import yo.lib.ui.timeBar.TimeBar;
import yo.lib.ui.inspector.Inspector;
import yo.lib.ui.inspector.InspectorFolder;

/**
 * The HUD as App builds it: forecast panel, inspector, time bar with the LIVE button, tutorial.
 * Touches go in as the GLSurfaceView hands them to the stage.
 */
@RunWith(RobolectricTestRunner.class)
public class HudTest {
	/**
	 * One hour in milliseconds; 24 × HOUR is used as a day and HOUR / 4 as a tolerance of 15
	 * minutes.
	 */
	private static final long HOUR = 3600000L;
	private App myApp;

	@Test
	public void forecastPanelShowsOneTileADayWithItsNameAndTemperature() throws Exception {
		start(true);
		// With -1, every tile's temperature is expected to be visible, as the check below reads
		// it.
		final int limit = Host.geti().getModel().getLicenseManager().getLimitedDaysCount();
		gl(new Callable<Object>() {
			public Object call() {
				Location location = myApp.getModel().getLocation();
				ForecastWeather forecast = location.weather.forecast;
				float tz = location.getInfo().getTimeZone();
				Date today = TimeUtil.createLocalTime(tz);
				// today becomes the start of the current local day in the location's zone.
				TimeUtil.floorToDate(today);
				// a day has a tile when the forecast reaches its afternoon
				long finish = TimeUtil.toLocalTime(TimeUtil.clone(forecast.getFinishTime()), tz).getTime();
				// Counts the days whose 15:00 local time is at or before the end of the forecast:
				// if the forecast ends at 23:00 on the second day, today and tomorrow count, which
				// gives 2.
				int days = 0;
				while (today.getTime() + days * 24 * HOUR + 15 * HOUR <= finish) days++;
				RsControl row = (RsControl) myApp.getView().screen.forecastPanel.getTileContainer().getContent();
				// Tiles sit at even indexes with one other child between each pair, so n tiles
				// make 2n - 1 children.
				assertEquals(days, (row.children.size() + 1) / 2);
				assertEquals("Today", ((DayTile) row.getChildAt(0)).getTitleLabel().getText());
				int checked = 0;
				for (int i = 1; i < days; i++) {
					DayTile tile = (DayTile) row.getChildAt(i * 2);
					if (!tile.isVisible()) continue;
					String day = new SimpleDateFormat("EEE d", Locale.US).format(new Date(today.getTime() + i * 24 * HOUR));
					// The weekday is cut to two letters: "Sat 22" becomes "Sa 22".
					assertEquals(day.substring(0, 2) + day.substring(3), tile.getTitleLabel().getText());
					BitmapText temperature = tile.getTemperatureLabel();
					// days past the free edition's limit show a lock instead
					assertEquals(limit == -1 || i < limit, temperature.isVisible());
					if (!temperature.isVisible()) continue;
					// The shown temperature must lie between the forecast point at the tile's
					// moment and the next point, both formatted by degrees().
					ForecastPoint p = forecast.findForecastPointForGmt(tile.getMoment().requestGmt());
					int a = degrees(p), b = degrees(p.getNext());
					int shown = Integer.parseInt(temperature.getText());
					assertTrue(temperature.getText(), shown >= Math.min(a, b) && shown <= Math.max(a, b));
					checked++;
				}
				// At least one tile must reach the comparison; otherwise the loop would pass with
				// nothing checked.
				assertTrue(checked > 0);
				return null;
			}
		});
	}

	@Test
	public void inspectorFormatsWeatherInTheSelectedUnits() throws Exception {
		start(true);
		Weather w = myApp.getModel().getMomentModel().weather;
		// The values are read once from the moment model's weather, and the expected lines are
		// built from them.
		float c = w.temperature.getValue(), mps = w.wind.speed.getValue(), hpa = w.pressure.getValue();
		String humidity = "Humidity: " + Math.round(w.humidity.getValue() * 100) + "%";
		// as the units settings do, on the main thread
		UnitManager.geti().selectUnitSystem("metric");
		// Each pattern is a whole inspector line; signs are optional because round() drops them,
		// and the wind may show a range and more text after its unit.
		assertInspectorShows("[+-]?" + round(c) + "°C", round(mps * 3.6f) + "(-\\d+)? km/h.*", "Pressure: " + round(hpa) + " hPa", humidity, "Observed: \\d+ min ago");
		UnitManager.geti().selectUnitSystem("us");
		// Fahrenheit is c × 1.8 + 32, mph is m/s × 2.23694, and inches are hPa × 0.02953 rounded
		// to two decimals: 1013 hPa gives 29.91.
		assertInspectorShows("-?" + round(c * 1.8f + 32) + "°F", round(mps * 2.23694f) + "(-\\d+)? mph.*",
				"Pressure: " + Math.round(hpa * 0.02953f * 100) / 100f + "\"", humidity);
		// The unit system is a shared instance, so metric is restored for later tests.
		UnitManager.geti().selectUnitSystem("metric");
	}

	@Test
	public void inspectorSwipeScrollsTheLandscapeAndOnlyHudOptionsCloseTheFolder() throws Exception {
		start(true);
		final AppScreen screen = myApp.getView().screen;
		final InspectorFolder folder = screen.getInspectorFolderController().getView();
		final SwipeController swipe = ((Inspector) folder.getView()).getSwipeController();
		Point p = center(folder);
		// A 200-pixel drag to the left across the middle of the inspector.
		drag(p.x + 100, p.y, p.x - 100);
		// The swipe must land on index 1, and the landscape's scroll ratio must follow the swipe's
		// scroll, negated and divided by the stage width.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return swipe.getSelectedIndex() == 1
						&& screen.yostage.getScrollXRatio() == -swipe.getScrollX() / screen.stage.getWidth();
			}
		}));
		// the HUD node changed with no option id (as by another option) leaves the folder open
		JsonUtil.setAttribute(JsonUtil.getJson(Options.geti().getJson(), "ui/hud", true), "visible", false);
		// Changing the JSON node directly and then invalidating carries no option id, which the
		// check below treats as a change to another option.
		Options.geti().invalidate();
		ShadowLooper.idleMainLooper();
		assertTrue(gl(new Callable<Boolean>() {
			public Boolean call() {
				return folder.isOpen();
			}
		}));
		// OptionsUi.setFullHud is the path that must close the folder.
		OptionsUi.setFullHud(false);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !folder.isOpen();
			}
		}));
		// Restored so that later tests start with the full HUD.
		OptionsUi.setFullHud(true);
	}

	@Test
	public void draggingTheTimeBarMovesTheMomentAndLiveBringsItBack() throws Exception {
		start(true);
		final Moment moment = myApp.getModel().getMomentModel().moment;
		final long now = TimeUtil.createLocalTime(moment.getTimeZone()).getTime();
		final AppScreen screen = myApp.getView().screen;
		Point cursor = center(screen.timeBar.getCursor());
		// a quarter of the 24-hour track right of now is 6 hours ahead
		float quarter = (screen.timeBar.getWidth() - 2 * screen.timeBar.sideGap) / 4;
		// Starts 2 px left of the cursor's middle and moves right by a quarter of the track.
		drag(cursor.x - 2, cursor.y, cursor.x - 2 + quarter);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passes when the moment is within a quarter hour of six hours ahead, is not live,
				// and the LIVE button is shown.
				return !moment.isLive() && Math.abs(moment.getLocalTimeMs() - now - 6 * HOUR) < HOUR / 4
						&& screen.getLiveButtonController().getView() != null;
			}
		}));
		Point live = center(screen.getLiveButtonController().getView());
		drag(live.x, live.y, live.x); // a tap
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return moment.isLive();
			}
		}));
	}

	@Test
	public void aTapOnTheLandscapeTogglesTheFullHud() throws Exception {
		start(true);
		// Three quarters down the stage at x = 20; each tap toggles the full HUD once.
		float y = myApp.getView().getStage().getHeight() * 3 / 4f;
		drag(20, y, 20); // a tap, lifted before the double-tap timeout
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !OptionsUi.isFullHud();
			}
		}));
		drag(20, y, 20);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OptionsUi.isFullHud();
			}
		}));
	}

	@Test
	public void timeBarShowsTheLimitOnADayPastItUntilTheFullVersionIsGranted() throws Exception {
		start(true);
		int limit = Host.geti().getModel().getLicenseManager().getLimitedDaysCount();
		RsControl row = (RsControl) myApp.getView().screen.forecastPanel.getTileContainer().getContent();
		// Tile index limit × 2 is the day numbered limit, the first one past it, since days 0 to
		// limit - 1 are allowed.
		Point tile = center((RsControl) row.getChildAt(limit * 2));
		drag(tile.x, tile.y, tile.x); // a tap on the first day past the limit
		// After the tap the bar shows the limited button, with no degrees and no weather.
		assertTrue(soon(timeBarShowsForecast(false)));
		// granted on the main thread, as a purchase is
		Host.geti().getModel().getLicenseManager().setUnlimitedPurchased(true);
		// The same check reversed: the limited text goes away, and temperatures and weather
		// appear.
		assertTrue(soon(timeBarShowsForecast(true)));
	}

	@Test
	public void tutorialGoesFromFirstStepToLastAndMarksItselfComplete() throws Exception {
		// false leaves the tutorial incomplete, so it starts from its first step.
		start(false);
		assertTrue(waitFor(tutorialSays("Swipe the screen to see weather changes over time")));
		float y = myApp.getView().getStage().getHeight() * 3 / 4f;
		// two swipes to the right move the time far enough ahead
		drag(20, y, 300);
		drag(20, y, 300);
		assertTrue(waitFor(tutorialSays("Press the 'LIVE' button to return to current time")));
		Point live = center(myApp.getView().screen.getLiveButtonController().getView());
		// Tapping LIVE moves the tutorial to its last step and marks it complete.
		drag(live.x, live.y, live.x);
		assertTrue(waitFor(tutorialSays("Watch weather with pleasure...")));
		assertTrue(OptionsGeneral.isTutorialComplete());
		// With null, the check is that the overlay has been removed.
		assertTrue(waitFor(tutorialSays(null)));
	}

	/**
	 * A landscape error shown, cleared and shown again is back in the tablet's info panel.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void aLandscapeErrorShownAgainIsInTheInfoPanel() throws Exception {
		start(true);
		final YoStage stage = myApp.getView().screen.yostage;
		gl(new Callable<Object>() {
			public Object call() {
				// All three calls run in one call on the GL thread, with nothing run between them.
				stage.setLandscapeError(new Exception("first"));
				stage.setLandscapeError(null);
				stage.setLandscapeError(new Exception("second"));
				return null;
			}
		});
		final List<String> shown = new ArrayList<String>();
		boolean found = waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shown.clear();
				// Texts are collected again on each poll, over the whole stage and from visible
				// objects only.
				collectTexts(myApp.getView().getStage(), shown);
				return shown.contains("Landscape: second");
			}
		});
		assertTrue("Landscape: second in " + shown, found);
	}

	/**
	 * An instant switch during the opening morph, then back to open: the full view is opaque.
	 */
	@Test
	public void theFullInspectorIsOpaqueAfterAnInstantSwitchDuringTheMorph() throws Exception {
		start(true);
		final InspectorFolder folder = myApp.getView().screen.getInspectorFolderController().getView();
		float alpha = gl(new Callable<Float>() {
			public Float call() {
				folder.setOpen(false);
				folder.setOpenAnimated(true); // the full view fades in from 0
				folder.setOpen(false);
				// All in one GL call: the instant open must leave the full view's alpha at exactly
				// 1, even though the fade began from 0.
				folder.setOpen(true);
				return folder.getView().getAlpha();
			}
		});
		assertEquals(1, alpha, 0);
	}

	private void start(boolean tutorialComplete) throws Exception {
		// Set before StartedApp.start so that the app starts with them; the inspector tutorial is
		// always marked done.
		OptionsGeneral.setTutorialComplete(tutorialComplete);
		OptionsGeneral.setTutorialInspectorComplete(true);
		myApp = StartedApp.start();
	}

	/** Waits until the inspector shows a line matching each pattern. */
	private void assertInspectorShows(final String... patterns) throws Exception {
		final List<String> shown = new ArrayList<String>();
		boolean found = waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shown.clear();
				collectTexts(myApp.getView().screen.getInspectorFolderController().getView(), shown);
				// Lines are joined with newlines and wrapped in one at each end, so a pattern must
				// match a whole line; (?s) lets .* run across lines.
				String lines = "\n" + TextUtils.join("\n", shown) + "\n";
				for (String pattern : patterns) if (!lines.matches("(?s).*\n" + pattern + "\n.*")) return false;
				return true;
			}
		});
		assertTrue(Arrays.toString(patterns) + " in " + shown, found);
	}

	private static int round(float value) {
		// The absolute value is rounded, which leaves the sign to the patterns.
		return Math.round(Math.abs(value));
	}

	/** The tutorial shows the text, or with null, is gone. */
	private Callable<Boolean> tutorialSays(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<String> texts = new ArrayList<String>();
				DisplayObjectContainer overlay = myApp.getViewController().getTutorialController().getOverlay();
				if (overlay != null) collectTexts(overlay, texts);
				// With null, true only once the overlay is gone; otherwise true when any text on
				// the overlay equals the given text.
				return text == null ? overlay == null : texts.contains(text);
			}
		};
	}

	/** The time bar shows the day's temperatures and weather, or instead the limited button. */
	private Callable<Boolean> timeBarShowsForecast(final boolean forecast) {
		return new Callable<Boolean>() {
			public Boolean call() {
				TimeBar bar = myApp.getView().screen.timeBar;
				List<String> texts = new ArrayList<String>();
				collectTexts(bar, texts);
				boolean weather = bar.getWeatherLayer().isVisible() && bar.getWeatherLayer().children.size() > 0;
				// All three must agree with forecast: the limited text absent, a degree sign
				// present and a visible, non-empty weather layer, or all three reversed.
				return texts.contains("Weather forecast is limited") != forecast && texts.toString().contains("°") == forecast && weather == forecast;
			}
		};
	}

	private static void collectTexts(DisplayObject dob, List<String> out) {
		// Hidden objects are skipped together with their children, so only the texts on screen are
		// gathered, in depth-first order.
		if (!dob.isVisible()) return;
		if (dob instanceof BitmapText) out.add(((BitmapText) dob).getText());
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer c = (DisplayObjectContainer) dob;
			for (int i = 0; i < c.children.size(); i++) collectTexts(c.getChildAt(i), out);
		}
	}

	private static int degrees(ForecastPoint p) {
		// With false, formatAspect gives the bare number, which is parsed in the selected system's
		// unit.
		return Integer.parseInt(UnitManager.geti().formatAspect("temperature", p.getWeather().temperature.getValue(), false));
	}

	/** The middle of a control, in stage coordinates. */
	private Point center(final RsControl control) throws Exception {
		return gl(new Callable<Point>() {
			public Point call() {
				// Half the width and half the height in the control's own coordinates, mapped to
				// the stage.
				return DisplayUtil.localToGlobal(control, new Point(control.getWidth() / 2, control.getHeight() / 2));
			}
		});
	}

	/** A finger put down at x, y, moved in steps to toX, and lifted, as the GL view gets it. */
	private void drag(float x, float y, float toX) throws Exception {
		// All the events share the down time, as they do in a single gesture.
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves, each a tenth of the way: from 20 to 300, x steps by 28.
		for (int i = 1; i <= 10; i++) touch(down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y);
		touch(down, MotionEvent.ACTION_UP, toX, y);
		center(myApp.getView().screen.timeBar); // the GL thread has had them
	}

	private void touch(long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		myApp.getView().glView.onTouchEvent(e);
		// The event is returned to the pool once onTouchEvent returns.
		e.recycle();
	}

	private boolean waitFor(Callable<Boolean> condition) throws Exception {
		return StartedApp.waitUntil(condition, myApp);
	}

	/** Within five seconds, before the time bar's minute tick lays it all out again. */
	private boolean soon(Callable<Boolean> condition) throws Exception {
		// Up to 50 checks 100 ms apart, then one last check whose result is returned.
		for (int i = 0; i < 50 && !gl(condition); i++) Thread.sleep(100);
		return gl(condition);
	}

	/** Work on App's GL thread; an assertion failing there fails the test. */
	private <T> T gl(final Callable<T> work) throws Exception {
		return StartedApp.onGl(myApp, new Callable<T>() {
			public T call() throws Exception {
				try {
					return work.call();
				} catch (AssertionError e) {
					// The AssertionError is wrapped in an Exception so that it passes through
					// StartedApp.onGl and reaches the test as the cause.
					throw new Exception(e);
				}
			}
		});
	}
}
