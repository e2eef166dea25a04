/*
 * Sets TimeUtil's debug clock to a fixed moment before Christmas and gives New York the valley
 * landscape only while StartedApp.start runs. It then polls until the landscape tree holds a
 * snowman part whose content has been built. On the GL thread it reads the day count off the
 * Christmas badge in the screen's event box. tearDown clears the clock so that later tests see
 * real time.
 */
package yo.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.StartedApp;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.SnowmanPart;
import yo.lib.ui.eventBox.ChristmasBadge;
import yo.lib.ui.eventBox.EventBox;

/**
 * The app a few days before Christmas (the clock set by TimeUtil.debugGmt): the HUD's event box
 * counts the days left and the landscape has its snowman.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonalTest {

	/**
	 * debugGmt is static, so leaving it set would fix the clock for every test that runs
	 * afterwards in the same JVM.
	 */
	@After
	public void tearDown() {
		TimeUtil.debugGmt = null;
	}

	@Test
	public void beforeChristmasTheBadgeCountsDaysAndTheSnowmanStands() throws Exception {
		// 20 December 2030, noon in New York
		TimeUtil.debugGmt = new Date(Date.UTC(130, 11, 20, 17, 0, 0));
		// the valley has a snowman
		LocationInfo info = LocationInfoCollection.geti().get(LocationConstants.ID_NEW_YORK);
		// The collection is a singleton that outlives the test, so the old landscape is saved and
		// put back.
		String oldLandscape = info.getLandscape();
		info.setLandscape(NativeLandscapes.ID_LANDSCAPE_VALLEY);
		final App app;
		// The finally block restores the landscape whether or not start throws. The snowman is
		// still expected below, so the landscape must be taken during start.
		try {
			app = StartedApp.start();
		} finally {
			info.setLandscape(oldLandscape);
		}
		// Waits for the part's content to have children, not just for the part to exist, because
		// the part can be found before its content is built.
		assertTrue(StartedApp.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SnowmanPart snowman = findSnowman(app.getView().screen.yostage.getLandscape().getLand());
				return snowman != null && snowman.getContentDob().children.size() != 0;
			}
		}, app));
		// The display tree is read on the GL thread, where the app's own code works on it.
		String text = StartedApp.onGl(app, new Callable<String>() {
			@Override
			public String call() {
				for (Object child : app.getView().screen.children) {
					if (!(child instanceof EventBox)) continue;
					// Takes the first EventBox and casts its content to ChristmasBadge. The call
					// returns child 1's text only when children 0 and 1 are both visible;
					// otherwise it returns "hidden", or "no event box", so that a failure shows
					// which case occurred.
					ChristmasBadge badge = (ChristmasBadge) ((EventBox) child).getContent();
					BitmapText days = (BitmapText) badge.getChildAt(1);
					return badge.getChildAt(0).isVisible() && days.isVisible() ? days.getText() : "hidden";
				}
				return "no event box";
			}
		});
		assertEquals("4", text);
	}

	/**
	 * Searches depth-first through myChildren and returns the first SnowmanPart it finds, or null.
	 * Every child is cast to LandscapePart.
	 */
	private static SnowmanPart findSnowman(LandscapePart part) {
		if (part instanceof SnowmanPart) return (SnowmanPart) part;
		if (part.myChildren == null) return null;
		for (Object child : part.myChildren) {
			SnowmanPart found = findSnowman((LandscapePart) child);
			if (found != null) return found;
		}
		return null;
	}
}
