/*
 * Loads each native landscape into a YoStage drawn by a PixiRenderer on a GL thread run by
 * TestGLThreadController, then checks the landscape's part tree and what its parts do over time.
 * setUp builds, on that thread, the app model for the home location in summer and the stage.
 * load() runs the preload tasks and then attaches or selects the landscape. play() alternates
 * idling the main looper with drawing one frame, so work queued on both threads moves forward
 * together. Work on the renderer, stage or model goes through myGl.call, and each severe message
 * from D is collected so that a test can require none.
 */
package yo.lib.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.DeviceProfile;
import rs.lib.display.MovieClipPlayer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;
import rs.lib.thread.TestGLThreadController;

import yo.app.model.AppModel;
import yo.host.FontAndUiPreloadTask;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.view.YoStageController;
import yo.lib.YoLibrary;
import yo.lib.animals.horse.Horse;
import yo.lib.landscape.airport.runaway.PlanePart;
import yo.lib.landscape.seaside.sea.CutterPart;
import yo.lib.landscape.seaside.sea.YahtPart;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.landscape.parts.horse.WalkingHorsePart;

/**
 * Native landscapes loaded as App.glPreload and YoStageController.afterPreload do it, on a GL
 * thread of the test's, at home in summer. Timers tick with the frames drawn, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLandscapesTest {
	/**
	 * Runs each Callable passed to call() on its own thread and returns the result; the renderer
	 * and everything built on it are used only from there.
	 */
	private TestGLThreadController myGl = new TestGLThreadController();
	private PixiRenderer myRenderer = new PixiRenderer(myGl);
	private MomentModel myModel;
	private YoStage myStage;
	/**
	 * Targets of D's severe signals, as strings; the list is not cleared between the landscapes
	 * loaded in one test.
	 */
	private final List<String> mySevere = new ArrayList<String>();
	private EventListener onSevere = new EventListener() {
		public void onEvent(Event e) {
			mySevere.add(String.valueOf(e.getTarget()));
		}
	};

	@Before
	public void setUp() throws Exception {
		D.getOnSevereSignal().add(onSevere);
		final Application app = RuntimeEnvironment.getApplication();
		DeviceProfile.init(app);
		// The surface is created and sized on the GL thread, and YoLibrary is instantiated with
		// that thread, before the model and stage that use them are built.
		myGl.call(new Callable<Object>() {
			public Object call() {
				myRenderer.onSurfaceCreated(null, null);
				myRenderer.onSurfaceChanged(null, 480, 800);
				YoLibrary.instantiate(Thread.currentThread());
				AppModel model = new AppModel();
				model.getLocation().setLocationId(Location.ID_HOME);
				myModel = model.getMomentModel();
				// The season is forced before invalidateAll() and apply(), so the first state the
				// model computes is summer.
				myModel.day.setDebugSeasonId("summer");
				myModel.invalidateAll();
				myModel.apply();
				RsSoundManager sound = new RsSoundManager(app, HostModel.SOUND_PATH);
				myStage = YoStageController.create(app.getCacheDir().getPath(), myModel, myRenderer, sound);
				return null;
			}
		});
	}

	@After
	public void tearDown() {
		// D's signal is reached through a static getter, so the listener is removed to keep it
		// from collecting messages for later tests.
		D.getOnSevereSignal().remove(onSevere);
		myRenderer.dispose();
		myGl.dispose();
	}

	/** Frames for ms at least, with the main thread's work between them. */
	private void play(long ms) throws Exception {
		// Bound by wall clock: the loop runs at least once, and how many frames fit into ms
		// depends on how long each one takes.
		long end = System.currentTimeMillis() + ms;
		do {
			// Main-thread work runs first, so the frame drawn next sees what was posted since the
			// last frame.
			ShadowLooper.idleMainLooper();
			myGl.call(new Callable<Object>() {
				public Object call() {
					myRenderer.onDrawFrame(null);
					return null;
				}
			});
		} while (System.currentTimeMillis() < end);
	}

	/** The first landscape loads with the fonts and the stage's textures. */
	private Landscape load(final String id) throws Exception {
		// The stage has no parent until the first load adds it to the renderer's stage; this is
		// how the first load is told apart from later ones.
		final boolean first = myStage.parent == null;
		final FontAndUiPreloadTask fonts = new FontAndUiPreloadTask(myRenderer);
		final CompositeTask preload = new CompositeTask();
		// The task is created off the GL thread but started there together with the rest of the
		// preload.
		final LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(myStage.getModel(), id);
		myGl.call(new Callable<Object>() {
			public Object call() {
				if (first) preload.add(fonts);
				if (first) preload.add(myStage.getModel().getCoreTextures().requestLoadTask());
				preload.add(task);
				preload.start();
				return null;
			}
		});
		// Up to 1000 rounds of at least 5 ms each: at least five seconds of frames for the preload
		// to finish.
		for (int i = 0; i < 1000 && !preload.isFinished(); i++) play(5);
		assertNull(id, task.getError());
		return myGl.call(new Callable<Landscape>() {
			public Landscape call() {
				// The first load registers the fonts, puts the stage on the renderer's stage at
				// the surface's 480×800 and hands the task to afterPreload; later loads only
				// select the new landscape.
				if (first) {
					fonts.glRegisterFonts();
					myRenderer.stage.addChild(myStage);
					myStage.setSize(480, 800);
					new YoStageController(myStage).afterPreload(task);
				}
				else myStage.selectLandscape(task.landscape);
				return myStage.getLandscape();
			}
		});
	}

	/**
	 * Depth-first over myChildren, the part itself first; each child is cast to LandscapePart, so
	 * the tree must hold only those.
	 */
	private static <T> List<T> find(LandscapePart part, Class<T> c, List<T> out) {
		if (c.isInstance(part)) out.add(c.cast(part));
		for (Object child : part.myChildren) find((LandscapePart) child, c, out);
		return out;
	}

	/** The landscape's parts of class c, after the special event if one is given. */
	private <T> List<T> find(final Landscape landscape, final Class<T> c, final String event) throws Exception {
		return myGl.call(new Callable<List<T>>() {
			public List<T> call() {
				// The special event runs in the same GL call as the search, so parts it adds right
				// away are found.
				if (event != null) landscape.specialEvent(event);
				return find(landscape.getRootPart(), c, new ArrayList<T>());
			}
		});
	}

	@Test
	public void everyNativeLandscapeBuildsItsPartsFromItsArt() throws Exception {
		// IDS and ALL are read at the same index, so ALL[i] holds the expected class for IDS[i].
		for (int i = 0; i < NativeLandscapes.IDS.length; i++) {
			String id = NativeLandscapes.IDS[i];
			Landscape landscape = load(id);
			play(100);
			// one failing to attach gives way to the stub; a symbol missing in the art is logged
			assertEquals(id, NativeLandscapes.ALL[i].landscapeClass, landscape.getClass());
			// mySevere accumulates over the loop, so it must still be empty after each landscape.
			assertEquals(id, new ArrayList<String>(), mySevere);
			for (LandscapePart part : find(landscape, LandscapePart.class, null)) {
				assertTrue(id, part.isAttached());
				// a static object missing in the art gets an empty container
				DisplayObject dob = part.getDob();
				// Only an object whose class is exactly DisplayObjectContainer is checked; it must
				// have children, because an empty one is what a missing symbol gets.
				if (part instanceof StaticObjectPart && dob.getClass() == DisplayObjectContainer.class) assertTrue(id + " " + dob.name, !((DisplayObjectContainer) dob).children.isEmpty());
			}
		}
	}

	@Test
	public void specialEventsSendOutTheirActors() throws Exception {
		// a take-off: the planes' art loads for the first plane
		Landscape airport = load(NativeLandscapes.ID_LANDSCAPE_AIRPORT);
		// The take-off is started by this first find; the plane may appear only after its art has
		// loaded, so the loop below polls without sending the event again.
		List<PlanePart> planes = find(airport, PlanePart.class, "airportSpawnTakeoff");
		// play(5) runs after each failed check, up to 500 times.
		for (int i = 0; i < 500 && planes.isEmpty(); i++, play(5)) planes = find(airport, PlanePart.class, null);
		assertEquals(1, planes.size());
		assertMoves(planes.get(0).getActor());
		// a cutter on the sea
		Landscape seaside = load(NativeLandscapes.ID_LANDSCAPE_SEASIDE);
		// Cutters already on the sea before the event are removed from the second list, which
		// leaves only the one the event sent.
		List<CutterPart> cutters = find(seaside, CutterPart.class, null);
		List<CutterPart> after = find(seaside, CutterPart.class, "seasideSpawnCutter");
		after.removeAll(cutters);
		assertEquals(1, after.size());
		assertMoves(after.get(0).getBoat());
	}

	/**
	 * A moving actor is still on a stage and has changed its screen x after 200 ms of frames.
	 */
	private void assertMoves(Actor2d actor) throws Exception {
		float x = actor.getScreenX();
		play(200);
		assertTrue(actor.stage != null && actor.getScreenX() != x);
	}

	@Test
	public void aHorseWalksInAtTheVillageEntranceAndGrazes() throws Exception {
		Landscape landscape = load(NativeLandscapes.ID_LANDSCAPE_VILLAGE);
		List<String> tracks = new ArrayList<String>();
		Horse horse = null;
		// Records each track name once per run of equal names, polling up to 6000 times until the
		// horse grazes leftwards.
		for (int i = 0; i < 6000 && !tracks.contains(Horse.GRAZE_LEFT); i++, play(5)) {
			// The horse part may not exist yet; the last part found supplies the horse.
			for (WalkingHorsePart part : find(landscape, WalkingHorsePart.class, null)) horse = part.getHorse();
			if (horse == null) continue;
			String track = horse.getTrackStack().getCurrentTrack().getName();
			if (tracks.isEmpty() || !tracks.get(tracks.size() - 1).equals(track)) tracks.add(track);
		}
		// the entrance is on the right: it walks in leftwards, stops, lowers its head and grazes
		String walkIn = "start_walk_left walk stop_walk_(left|right) head_down start_walk_head_down_left graze_left";
		// matches() needs the whole joined list to fit, so an extra or missing track fails; only
		// the direction of the stop may vary.
		assertTrue(tracks.toString(), String.join(" ", tracks).matches(walkIn));
		// about 100 inside its area (624 to 1280), give or take a step and a stop
		assertEquals(1160, horse.getScreenX(), 25);
		// a tap (it snorts): it stops and stands with its head up a while, then browses again and grazes
		final Horse tapped = horse;
		myGl.call(new Callable<Object>() {
			public Object call() {
				// Elements 2 and 5 of the world transform are used as the horse's x and y on the
				// stage; a down and an up at that point make a tap.
				float[] w = tapped.getWorldTransform();
				myRenderer.stage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w[2], w[5], 0), 0);
				myRenderer.stage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w[2], w[5], 0), 0);
				return null;
			}
		});
		List<String> scripts = new ArrayList<String>();
		// Collects script class names as they change, until three have been seen and the current
		// track is a graze again, or 3000 rounds have passed.
		for (int i = 0; i < 3000 && !(scripts.size() == 3 && horse.getTrackStack().getCurrentTrack().getName().startsWith("graze")); i++, play(5)) {
			String script = horse.getScript().getClass().getSimpleName();
			if (scripts.isEmpty() || !scripts.get(scripts.size() - 1).equals(script)) scripts.add(script);
		}
		assertEquals("[SequenceScript, HorseStandIdleScript, HorseBrowseScriptAlpha]", scripts.toString());
		assertTrue(horse.getTrackStack().getCurrentTrack().getName().startsWith("graze"));
	}

	@Test
	public void aHorseWalkingOutLeavesAtAStepsEnd() throws Exception {
		Landscape landscape = load(NativeLandscapes.ID_LANDSCAPE_VILLAGE);
		List<WalkingHorsePart> parts = find(landscape, WalkingHorsePart.class, null);
		// The walking horse may appear only after some frames, so this waits for the first part.
		for (int i = 0; i < 1000 && parts.isEmpty(); i++, play(5)) parts = find(landscape, WalkingHorsePart.class, null);
		final WalkingHorsePart part = parts.get(0);
		myGl.call(new Callable<Object>() {
			public Object call() {
				// walkOut runs on the GL thread, like every other call on a part here.
				part.walkOut();
				return null;
			}
		});
		// past the entrance a step's end disposes the horse and its clips, the one that ended too
		for (int i = 0; i < 6000 && !part.getHorse().isDisposed(); i++) play(5);
		assertTrue(part.getHorse().isDisposed());
	}

	@Test
	public void cricketsSingOnClearSummerEveningsOnly() throws Exception {
		// the location's weather comes first, then the test's own
		for (int i = 0; i < 600 && !(myModel.location.weather.current.weather.have && myModel.location.weather.forecast.have()); i++) play(5);
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Registered after the wait and before the load, so only the players that the seaside load
		// creates are counted.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		load(NativeLandscapes.ID_LANDSCAPE_SEASIDE);
		assertEquals(1, players.size()); // SeasideSoundController's one
		// Summer, a clear sky and no precipitation a quarter hour after sunset: the player runs;
		// rain or winter pauses it.
		setSeasonAndWeather("summer", "no");
		assertEquals(State.STARTED, players.get(0).getState());
		setSeasonAndWeather("summer", "rain");
		assertEquals(State.PAUSED, players.get(0).getState());
		setSeasonAndWeather("winter", "no");
		assertEquals(State.PAUSED, players.get(0).getState());
	}

	@Test
	public void yachtsSailOutAsSoonAsTheFrostIsOver() throws Exception {
		// The same wait for the location's weather as in the crickets test.
		for (int i = 0; i < 600 && !(myModel.location.weather.current.weather.have && myModel.location.weather.forecast.have()); i++) play(5);
		Landscape seaside = load(NativeLandscapes.ID_LANDSCAPE_SEASIDE);
		// at noon, the day updated with the temperature: no yachts in frost, some when it is warm
		for (final int t : new int[] {-5, 20}) {
			myGl.call(new Callable<Object>() {
				public Object call() throws Exception {
					// Noon comes first, then the temperature; setting all on the delta before the
					// last apply() marks every aspect as changed, not only the weather.
					myModel.moment.setLocalRealHour(12);
					myModel.apply();
					myModel.weather.reflectJson(new JSONObject("{temperature: {value: " + t + "}}"));
					myModel.weather.apply();
					myModel.requestDelta().all = true;
					myModel.apply();
					return null;
				}
			});
			play(100);
			// Yachts must exist exactly when the temperature is above zero: none at -5, some at
			// 20.
			assertEquals("at " + t, t > 0, !find(seaside, YahtPart.class, null).isEmpty());
		}
	}

	@Test
	public void aCowComesAgainOnceTheVillageCowHasGone() throws Exception {
		Landscape landscape = load(NativeLandscapes.ID_LANDSCAPE_VILLAGE);
		// Waits up to 2000 rounds for the stage to have both a horse source and a cow source.
		for (int i = 0; i < 2000 && (myStage.getHorseSource(Horse.ROLE_HORSE) == null || myStage.getHorseSource(Horse.ROLE_COW) == null); i++) play(5);
		// one at a time, a horse or by even odds a cow; winter sends it away and summer brings the next
		List<WalkingHorsePart> cows = new ArrayList<WalkingHorsePart>();
		// Up to 40 rounds; each round waits for a walking part, keeps it if it is a cow not seen
		// before, then lets winter and summer replace it. If each arrival is a cow at even odds,
		// 40 rounds give fewer than two cows with a chance of 41/2^40.
		for (int i = 0; i < 40 && cows.size() < 2; i++) {
			List<WalkingHorsePart> parts = find(landscape, WalkingHorsePart.class, null);
			for (int j = 0; j < 600 && parts.isEmpty(); j++, play(5)) parts = find(landscape, WalkingHorsePart.class, null);
			// contains() compares the parts themselves, so a cow part that outlived the change of
			// season is not counted twice.
			if (parts.get(0).getHorse().getRole() == Horse.ROLE_COW && !cows.contains(parts.get(0))) cows.add(parts.get(0));
			setSeasonAndWeather("winter", "no");
			setSeasonAndWeather("summer", "no");
		}
		assertEquals(2, cows.size());
	}

	@Test
	public void aClipPlayedToItsEndStopsAndTellsItOnce() throws Exception {
		final int[] ends = {0};
		final MovieClipPlayer player = myGl.call(new Callable<MovieClipPlayer>() {
			public MovieClipPlayer call() {
				// A 4×4 texture made from a pixel buffer serves as all three frames.
				Texture t = new Texture(myRenderer.createTexture(new PixelBuffer(4, 4)), new Rectangle(0, 0, 4, 4));
				MovieClipPlayer player = new MovieClipPlayer(new MovieClip(new Texture[] {t, t, t}));
				player.onClipEnd = new MovieClipPlayer.Callback() {
					public void onEvent(MovieClipPlayer player) {
						ends[0]++;
					}
				};
				player.setPlay(true);
				return player;
			}
		});
		// three frames at 30 a second; once ended, ten ticks' time tells it no more
		for (int i = 0; i < 1000 && ends[0] == 0; i++) play(5);
		play(300);
		assertEquals(1, ends[0]);
		assertTrue(!player.isPlay());
	}

	/** A quarter of an hour after sunset in the season, with a warm clear sky and the precipitation. */
	private void setSeasonAndWeather(final String season, final String precipitation) throws Exception {
		myGl.call(new Callable<Object>() {
			public Object call() throws Exception {
				// The moment moves to the day's sunset real hour plus 0.25, a quarter hour later;
				// invalidateAll() and apply() then make the model recompute for the new season and
				// hour.
				myModel.day.setDebugSeasonId(season);
				myModel.moment.setLocalRealHour(myModel.day.getSunRiseSetTime().getSetRealHour() + 0.25f);
				myModel.invalidateAll();
				myModel.apply();
				myModel.weather.reflectJson(new JSONObject("{temperature: {value: 20}, sky: {clouds: {value: clear},"
						+ " precipitation: {mode: " + precipitation + ", intensity: light}}}"));
				myModel.weather.apply();
				// Marking the weather as changed on the delta before the last apply() passes the
				// new weather on.
				myModel.requestDelta().weather = true;
				myModel.apply();
				return null;
			}
		});
		// Frames give the sound controllers and parts time to react to the change.
		play(100);
	}
}
