/*
 * Builds a YoStage on a test GL thread for the New York moment model, loads its core textures and
 * the Sky landscape, adds it to the renderer's stage, and checks what it shows for given times and
 * weather. Work on stage objects runs through gl(), which hands the runnable to the GL thread
 * controller, and waitUntil also draws frames there so that timers advance. show sets a debug GMT
 * time and a debug METAR JSON on the location, invalidates the moment and reapplies the stage
 * model. The tests then inspect sky luminance, stars, rain and snow, thunder events and the
 * landscape. tearDown clears the debug time and disposes the stage, the renderer and the library
 * on the GL thread before disposing the controller.
 */
package yo.lib.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.DeviceProfile;
import rs.lib.color.ColorUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;
import rs.lib.thread.TestGLThreadController;
import rs.lib.time.TimeUtil;

import yo.app.model.AppModel;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.view.YoStageController;
import yo.lib.YoLibrary;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.landscape.StubLandscape;
import yo.lib.stage.model.ThunderModel;
import yo.lib.stage.sky.ClassicSky;

/**
 * The stage as the app joins it on its GL thread (App.glPreload, AppScreen.afterPreload): made for
 * the moment model of New York, its core textures and the "Sky" landscape loaded, shown on the
 * renderer's stage. The weather is set the way the debug panel does, as the location's current
 * weather, and the time as the live moment's "now".
 */
@RunWith(RobolectricTestRunner.class)
public class YoStageTest {

	private TestGLThreadController myGl;
	private PixiRenderer myRenderer;
	private AppModel myModel;
	private YoStage myStage;
	private LandscapeLoadTask myLandscapeTask;
	/**
	 * Groups the texture load and the landscape load, so setUp can wait on both with a single
	 * isFinished.
	 */
	private CompositeTask myPreload;

	@Before
	public void setUp() throws Exception {
		assertNull(Host.geti().launchException);
		DeviceProfile.init(RuntimeEnvironment.getApplication());
		myGl = new TestGLThreadController();
		myRenderer = new PixiRenderer(myGl);
		final RsSoundManager sound = new RsSoundManager(RuntimeEnvironment.getApplication(), HostModel.SOUND_PATH);
		gl(new Runnable() {
			public void run() {
				// The surface is created and sized 320 by 480 before anything is built, the same
				// size the stage bounds get after the preload.
				myRenderer.onSurfaceCreated(null, null);
				myRenderer.onSurfaceChanged(null, 320, 480);
				// YoLibrary is instantiated for the current thread, the GL thread, and tearDown
				// disposes it for that same thread.
				YoLibrary.instantiate(Thread.currentThread());
				myModel = new AppModel();
				myModel.getLocation().setLocationId(LocationConstants.ID_NEW_YORK);
				myStage = YoStageController.create("cache", myModel.getMomentModel(), myRenderer, sound);
				myPreload = new CompositeTask();
				myPreload.add(myStage.getModel().getCoreTextures().requestLoadTask());
				myLandscapeTask = Host.geti().createLandscapeLoadTask(myStage.getModel(), NativeLandscapes.ID_LANDSCAPE_SKY);
				myPreload.add(myLandscapeTask);
				myPreload.start();
			}
		});
		// Besides the finished preload, the wait requires the location's info, which arrives after
		// the id set above.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return myPreload.isFinished() && myModel.getLocation().getInfo() != null;
			}
		});
		gl(new Runnable() {
			public void run() {
				// afterPreload receives the finished landscape task; only after it is the stage
				// added to the renderer, sized and set playing.
				new YoStageController(myStage).afterPreload(myLandscapeTask);
				myRenderer.stage.addChild(myStage);
				myStage.setBounds(0, 0, 320, 480);
				myStage.setPlay(true);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// debugGmt is static state set by show(), cleared here so it does not carry over into
		// later tests.
		TimeUtil.debugGmt = null;
		gl(new Runnable() {
			public void run() {
				myStage.dispose();
				myRenderer.dispose();
				YoLibrary.dispose(Thread.currentThread());
			}
		});
		myGl.dispose();
	}

	private void gl(final Runnable r) throws Exception {
		myGl.call(new Callable<Object>() {
			public Object call() {
				r.run();
				return null;
			}
		});
	}

	/**
	 * Runs the main looper and draws frames (the GL thread's timers) while waiting.
	 */
	private void waitUntil(Callable<Boolean> c) throws Exception {
		// Up to 2500 rounds of a 10 ms sleep, about 25 s plus drawing time, each one idling the
		// main looper and drawing a frame on the GL thread, so work on either thread keeps going.
		for (int i = 0; i < 2500 && !c.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			gl(new Runnable() {
				public void run() {
					myRenderer.onDrawFrame(null);
				}
			});
		}
		assertTrue(c.call());
	}

	/**
	 * Live moment at the local hour of 21 June 2024, with the weather {"sky": sky}.
	 */
	@SuppressWarnings("deprecation")
	private void show(final int hour, final String sky) throws Exception {
		gl(new Runnable() {
			public void run() {
				MomentModel moment = myModel.getMomentModel();
				// The deprecated Date constructor counts years from 1900 and months from zero, so
				// (124, 5, 21) is 21 June 2024. hour is a local hour, turned into GMT with the
				// moment's time zone; for example, 12 is local noon in New York.
				TimeUtil.debugGmt = TimeUtil.toGmt(new Date(124, 5, 21, hour, 0), moment.moment.getTimeZone());
				try {
					// sky is pasted into the JSON text as is, so it must itself be an object
					// literal like CLEAR; org.json accepts the unquoted keys and single quotes
					// used here.
					myModel.getLocation().weather.current.metar.setDebugJson(new JSONObject("{temperature: {value: 20}, sky: " + sky + "}"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// The moment is invalidated and the stage model reapplied inside this runnable,
				// because the tests assert right after show returns, without waiting for a frame.
				moment.moment.invalidateAll();
				myStage.getModel().apply();
			}
		});
	}

	private static final String CLEAR = "{clouds: {value: 'clear'}}";

	private float skyLuminance() {
		// Luminance of the first gradient stop; the tests treat above 0.3 as a day sky and below
		// 0.05 as a night sky.
		return ColorUtil.getHumanLuminance(myStage.getSkyModel().getGradient().get(0).color);
	}

	private boolean starsShown() {
		// Stars count as shown only when the first child of starBox is visible and has children of
		// its own.
		DisplayObjectContainer stars = (DisplayObjectContainer) myStage.getClassicSky().starBox.getChildAt(0);
		return stars.isVisible() && stars.children.size() > 0;
	}

	@Test
	public void daySkyAtNoonNightSkyWithStarsAtMidnight() throws Exception {
		show(12, CLEAR);
		assertFalse(myModel.getMomentModel().isNight());
		assertTrue("day sky " + skyLuminance(), skyLuminance() > 0.3f);
		assertFalse(starsShown());

		show(0, CLEAR);
		assertTrue(myModel.getMomentModel().isNight());
		assertTrue("night sky " + skyLuminance(), skyLuminance() < 0.05f);
		assertTrue(starsShown());
	}

	@Test
	public void rainAndSnowComeAndGoWithTheWeather() throws Exception {
		show(12, "{clouds: {value: 'overcast'}, precipitation: {mode: 'rain', intensity: 'regular'}}");
		assertTrue(myStage.getCoverBox().rainBox.getSheet().isVisible());
		assertFalse(snowShown());

		show(12, "{clouds: {value: 'overcast'}, precipitation: {mode: 'snow', intensity: 'regular'}}");
		assertFalse(myStage.getCoverBox().rainBox.getSheet().isVisible());
		assertTrue(snowShown());

		show(12, CLEAR);
		assertFalse(myStage.getCoverBox().rainBox.getSheet().isVisible());
		assertFalse(snowShown());
	}

	private boolean snowShown() {
		DisplayObjectContainer flakes = (DisplayObjectContainer) myStage.getCoverBox().snowBox.getChildAt(0);
		return flakes.isVisible() && flakes.children.size() > 0;
	}

	/**
	 * The first bolt strikes 4 to 20 s after the storm begins.
	 */
	@Test
	public void thunderFlashesInAStormAndStopsWhenItClears() throws Exception {
		final ThunderModel thunder = myStage.getModel().thunder;
		// One-element arrays let the anonymous listeners, which may only capture final variables,
		// count events.
		final int[] flashes = new int[1];
		final int[] finished = new int[1];
		gl(new Runnable() {
			public void run() {
				thunder.onFlashStart.add(new EventListener() {
					public void onEvent(Event e) {
						flashes[0]++;
					}
				});
				thunder.onFinish.add(new EventListener() {
					public void onEvent(Event e) {
						finished[0]++;
					}
				});
			}
		});
		show(12, "{clouds: {value: 'overcast'}, precipitation: {mode: 'rain', intensity: 'heavy'}, thunderstorm: {value: 'true'}}");
		// The frames drawn by waitUntil drive the storm; per the comment above, the first bolt
		// comes 4 to 20 s in, within the roughly 25 s this wait allows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return flashes[0] > 0;
			}
		});
		assertTrue(thunder.isFlash());
		assertEquals(0, finished[0]);

		// the bolt ends at once, its flash with it
		show(12, CLEAR);
		assertFalse(thunder.isFlash());
		// Exactly one onFinish event, caused by the clear weather, and none during the storm.
		assertEquals(1, finished[0]);
	}

	@Test
	public void skyLandscapeLoadsAndShows() throws Exception {
		assertTrue(myLandscapeTask.isSuccess());
		assertTrue(myStage.getLandscape() instanceof StubLandscape);
		assertEquals(NativeLandscapes.ID_LANDSCAPE_SKY, myStage.getLandscape().info.getId());
		assertTrue(myStage.getLandscape().isContentVisible());
		ClassicSky sky = myStage.getClassicSky();
		assertSame(myRenderer.stage, sky.stage);
		assertTrue(sky.isContentVisible());
		// Width times scale is the size on screen, expected to span the 320-pixel surface within
		// 1.
		assertEquals(320, sky.getWidth() * sky.getScale(), 1);
	}
}
