package rs.lib.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.RsSystemContext;
import rs.lib.time.TimerQueue;
import rs.lib.util.RandomUtil;

import yo.lib.sound.PondSoundController;
import yo.lib.sound.UniversalSoundContext;

/**
 * The sound manager's volume reaching the pooled sounds (HorseSoundController) and the streamed
 * ones (RsMediaPlayer), and a sound file that is not there. The sounds are assets under the
 * manager's assets path; the test's one, a silent mp3, comes in a small package of its own
 * (test-assets.zip: assets/sound/yolib/silence.mp3, stored uncompressed as aapt stores mp3).
 */
@RunWith(RobolectricTestRunner.class)
public class RsSoundManagerTest {

	private RsSoundManager myManager;
	private final List<ShadowMediaPlayer> myPlayers = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(new File(getClass().getResource("test-assets.zip").toURI()).getPath());
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		new RsSystemContext(context);
		myManager = new RsSoundManager(context, "sound");

		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				myPlayers.add(shadow);
			}
		});
		// every file the players open is a 1 s sound, prepared at once
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	private static List<ShadowSoundPool.Playback> playbacks(RsSoundPool pool) {
		return ReflectionHelpers.getField(shadowOf(pool.myNative), "playedSounds");
	}

	/** What the platform does once the pool has decoded the sound's file. */
	private static void loaded(RsSoundPool pool, RsSoundPool.Sound sound) {
		SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(pool.myNative), "listener");
		int sampleId = pool.mySoundIdToSound.keyAt(pool.mySoundIdToSound.indexOfValue(sound));
		listener.onLoadComplete(pool.myNative, sampleId, 0);
	}

	@Test
	public void pooledSoundPlaysAtTheManagersVolume() {
		RsSoundPool pool = new RsSoundPool(myManager);
		myManager.setVolume(0.5f);

		// as HorseSoundController starts a sound: asked for before its file has loaded
		RsSoundPool.Sound sound = pool.requestSound("yolib/silence");
		sound.pan = 0;
		sound.volume = 0.4f;
		sound.start();
		assertEquals(0, playbacks(pool).size());
		loaded(pool, sound);
		assertEquals(1, playbacks(pool).size());
		assertEquals(0.2f, playbacks(pool).get(0).leftVolume, 0.0001f);
		assertEquals(0.2f, playbacks(pool).get(0).rightVolume, 0.0001f);

		// the same path, with its extension, is the same sound
		assertEquals(sound, pool.requestSound("yolib/silence.mp3"));

		myManager.setVolume(0);
		sound.start();
		assertEquals(1, playbacks(pool).size());
	}

	@Test
	public void mediaPlayerFollowsTheManagersVolume() {
		RsMediaPlayer player = new RsMediaPlayer(myManager, "yolib/silence");
		player.setVolume(0.4f);
		player.setPan(0);
		player.run(true);
		ShadowMediaPlayer shadow = myPlayers.get(0);
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertEquals(0.4f, shadow.getLeftVolume(), 0.0001f);
		assertEquals(0.4f, shadow.getRightVolume(), 0.0001f);

		myManager.setVolume(0.5f);
		assertEquals(0.2f, shadow.getLeftVolume(), 0.0001f);
		assertEquals(0.2f, shadow.getRightVolume(), 0.0001f);

		// silence pauses it, and it plays on when the volume comes back
		myManager.setVolume(0);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		myManager.setVolume(1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertEquals(0.4f, shadow.getLeftVolume(), 0.0001f);
	}

	@Test
	public void loopsAndPlayersThatSetNoPanPlayCentred() {
		// as the wind loop and the crickets' player start: no pan is set
		RsGaplessLoop loop = new RsGaplessLoop(myManager, "yolib/silence");
		loop.setVolume(0.4f);
		loop.run(true);
		SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(loop.myNative), "listener");
		listener.onLoadComplete(loop.myNative, 1, 0);
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(loop.myNative), "playedSounds");
		assertEquals(1, played.size());
		assertEquals(0.4f, played.get(0).leftVolume, 0.0001f);
		assertEquals(0.4f, played.get(0).rightVolume, 0.0001f);

		RsMediaPlayer player = new RsMediaPlayer(myManager, "yolib/silence");
		player.setVolume(0.4f);
		player.run(true);
		ShadowLooper.idleMainLooper();
		assertEquals(0.4f, myPlayers.get(0).getLeftVolume(), 0.0001f);
		assertEquals(0.4f, myPlayers.get(0).getRightVolume(), 0.0001f);
	}

	@Test
	public void thePondsDucksKeepQuietInHeavyRainAndFrost() {
		// as OrientalSoundController sets the context: a summer night, so only frogs and ducks call
		UniversalSoundContext c = new UniversalSoundContext(myManager);
		c.timerQueue = new TimerQueue();
		c.seasonId = "summer";
		c.sunElevation = -10;
		c.tem = 20;
		PondSoundController pond = new PondSoundController(c);
		pond.update();
		assertEquals(2, queued(c));
		c.timerQueue.reset();
		c.rainIntensity = "heavy";
		pond.update();
		assertEquals(0, queued(c));
		c.rainIntensity = null;
		c.tem = -5;
		pond.update();
		assertEquals(0, queued(c));
	}

	private static int queued(UniversalSoundContext c) {
		return ((List) ReflectionHelpers.getField(c.timerQueue, "myQueue")).size();
	}

	@Test
	public void theDogsMinuteSeedIsAFractionThatChangesWithTheMinute() {
		// DogMultiSoundController's seed: the whole GMT minute
		float minute = (float) Math.floor(System.currentTimeMillis() / 60000.0);
		float a = RandomUtil.randomizeIntSeed(minute);
		float b = RandomUtil.randomizeIntSeed(minute + 2);
		assertTrue(a >= 0 && a < 1 && b >= 0 && b < 1);
		assertFalse(a == b);
	}

	@Test
	public void missingSoundFileIsReportedNotThrown() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream systemErr = System.err;
		System.setErr(new PrintStream(err, true));
		RsSoundPool pool = new RsSoundPool(myManager);
		RsMediaPlayer player = new RsMediaPlayer(myManager, "yolib/missing.ogg");
		try {
			pool.startSound("yolib/missing");
			player.run(true);
			ShadowLooper.idleMainLooper();
		} finally {
			System.setErr(systemErr);
		}

		assertTrue(err.toString(), err.toString().contains("sound/yolib/missing.mp3"));
		assertTrue(err.toString(), err.toString().contains("sound/yolib/missing.ogg"));
		assertEquals(0, playbacks(pool).size());
		assertEquals(ShadowMediaPlayer.State.IDLE, myPlayers.get(0).getState());
	}
}
