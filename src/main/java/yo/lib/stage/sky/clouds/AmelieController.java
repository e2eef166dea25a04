/*
 * Adds smoke effects to clouds of the host's cloud field, at random times while the controller is
 * both enabled and playing. The first spawn request starts loading a separate texture atlas, and
 * that request's spawn runs only after the load succeeds. Each timer tick spawns smoke on one
 * cloud that has none yet and then starts the timer again with a new random delay. spawnInAll
 * gives smoke to every cloud in the field's free-intersection list in one go. dispose detaches the
 * tick listener.
 */
package yo.lib.stage.sky.clouds;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.display.RsDisplayObject;
import rs.lib.display.VisibilityModifier;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.util.RandomUtil;
import rs.lib.util.Timer;

import yo.lib.stage.sky.clouds.classicCloudField.ClassicCloudField;

public class AmelieController {

	private Timer mySpawnTimer;

	private EventListener tickSpawn = new EventListener() {

		@Override
		public void onEvent (Event e) {
			D.p("AmelieController.tickSpawn()");
			spawnInRandomCloud();
			scheduleNextSpawn();
		}
	};

	CumulusCloudsBox myHost;
	
	TextureAtlasLoadTask myPreloadTask;

	Runnable myPreloadCallback;

	private boolean myIsEnabled = false;

	private boolean myIsPlay = false;

	public static String ATLAS_URL = "stage/sky/amelie_clouds";

	public AmelieController (CumulusCloudsBox host) {
		myHost = host;

		mySpawnTimer = new Timer(1000);
		mySpawnTimer.onTick.add(tickSpawn);
	}

	public void dispose () {
		mySpawnTimer.onTick.remove(tickSpawn);
	}

	public void setEnabled (boolean value) {
		if (myIsEnabled != value) {
			myIsEnabled = value;
			updateSpawnTimer();
		}
	}

	public void setPlay (boolean value) {
		if (myIsPlay != value) {
			myIsPlay = value;
			updateSpawnTimer();
		}
	}

	/**
	 * The timer runs only when both flags are true; a change to either flag starts it with a fresh
	 * random delay or stops it.
	 */
	private void updateSpawnTimer () {
		boolean run = myIsEnabled && myIsPlay;
		if (mySpawnTimer.isRunning() != run) {
			if (run) {
				scheduleNextSpawn();
			} else {
				mySpawnTimer.stop();
			}
		}
	}

	/**
	 * While the atlas is still loading, or after it has failed, the request is dropped; only the
	 * request that started the preload is kept and runs when loading finishes.
	 */
	private void callSpawnFunction (Runnable callback) {
		if (myPreloadTask == null) {
			preload(callback);
		} else {
			if (!myPreloadTask.isRunning() && myPreloadTask.getError() == null) {
				callback.run();
			}
		}
	}

	private Runnable spawnInRandomCloud2 = new Runnable() {
		@Override
		public void run () {
			final ClassicCloudField field = getField();
			RsDisplayObject cloud = field.pickRandomCloud(new RsDisplayObject.Filter() {
				@Override
				public boolean accept (RsDisplayObject displayObject) {
					// Skipping clouds that already have smokes keeps a cloud from getting a second
					// set.
					return field.getSmokesById(displayObject.getId()) == null;
				}
			});
			if (cloud != null) {
				ArrayList<RsDisplayObject> smokes = field.addSmokesToCloud(cloud);
				for (RsDisplayObject child : smokes) {
					child.addVisibilityModifier(new VisibilityModifier(child, field.getUpdateInterval(), 0, 0.5f));
				}
			}
		}
	};

	public void spawnInRandomCloud () {
		callSpawnFunction(spawnInRandomCloud2);
	}

	private Runnable spawnInAll2 = new Runnable() {
		@Override
		public void run () {

			ClassicCloudField field = getField();

			ArrayList<RsDisplayObject> free = field.getFreeCloudsIntersections();
			// The loop runs over a copy of the list taken before any smokes are added.
			ArrayList<RsDisplayObject> all = new ArrayList<RsDisplayObject>();
			all.addAll(free);

			int sizeAll = all.size();
			for (int i = 0; i < sizeAll; i++) {
				RsDisplayObject cloud = all.get(i);
				ArrayList<RsDisplayObject> smokes = field.addSmokesToCloud(cloud);
				for (RsDisplayObject child : smokes) {
					child.addVisibilityModifier(new VisibilityModifier(child, field.getUpdateInterval(), 0, 0.5f));
				}
			}

		}
	};

	public void spawnInAll () {
		callSpawnFunction(spawnInAll2);
	}

	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {
		@Override
		public void onFinish (TaskEvent e) {
			// On success the loaded atlas goes to the field's amelie clouds before the pending
			// callback runs, because spawning needs those textures.
			Throwable error = myPreloadTask.getError();
			if (error == null) getField().getAmelieClouds().atlas = myPreloadTask.getAtlas();
			Runnable callback = error == null ? myPreloadCallback : null;
			// The pending callback is cleared before it runs, so it runs at most once; after an
			// error it is dropped.
			myPreloadCallback = null;
			if (callback != null) {
				callback.run();
			}
		}
	};

	private void preload (Runnable callback) {
		// Only one load is ever started; myPreloadTask stays set afterwards, which also tells
		// callSpawnFunction whether loading has been tried.
		if (myPreloadTask != null) {
			return;
		}
		myPreloadCallback = callback;
		String url = myHost.getStageModel().clipDir + "/" + ATLAS_URL;
		myPreloadTask = new TextureAtlasLoadTask(myHost.getStageModel().renderer, url);
		myPreloadTask.filtering = 2;
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
	}

	final void scheduleNextSpawn () {
		// The random value between 0 and 2400 is multiplied by 1000, so 1.5 gives a delay of 1500.
		long time = (long)(RandomUtil.range(new Range(0, 2400)) * 1000);
		mySpawnTimer.setDelay(time);
		mySpawnTimer.start();
	}

	final ClassicCloudField getField () {
		return myHost.getField();
	}
}
