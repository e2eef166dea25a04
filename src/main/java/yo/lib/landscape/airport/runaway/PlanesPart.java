/*
 * Spawns the airport's planes: random-delay timers pick takeoffs or landings on the runway and
 * taxiing planes on the taxiway, and special events can spawn one on demand. Every spawn goes
 * through callSpawnFunction. The first spawn request loads the planes sprite tree and runs once
 * loading succeeds; requests made while loading, or after a failed load, are dropped. Each plane
 * is added to a child part and gets a movement script whose finish callback removes it again.
 * Attaching, detaching and play changes start and stop the two timers.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.actor.Actor2d;
import rs.lib.actor.ActorHorizontalRunScript;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.sound.RsSoundPool;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;

public class PlanesPart extends LandscapePart {
	/**
	 * Y positions of the runway and the taxiway, multiplied by the DPI scale when used.
	 */
	private static final float RUNAWAY_Y = 24;
	private static final float TAXI_WAY_Y = 6.666667f;
	private static final boolean DEBUG_BAN_SPAWN = false;
	public static final String[] PLANE_SYMBOL_NAMES = new String[] {"Aerobus1", "Aerobus2", "Aerobus3", "Boing1"};
	private static final float FPS = 100f;
	private static long ourCounter = 0;

	private RsSoundPool mySoundPool;

	private EventListener tickSpawnFlight = new EventListener() {
		
		@Override
		public void onEvent(Event event) {

			// The next spawn is scheduled before this one runs, so the timer chain continues even
			// when spawning is banned.
			scheduleSpawnFlight();

			if(DEBUG_BAN_SPAWN) return;

			spawnFlight();
		}
	};

	private Runnable spawnTakeoff = new Runnable() {

		@Override
		public void run() {

			float density = getDpiScale();
			
			PlanePart p = addRandomPlane(myTakeOffPart);
			if(p == null) return;

			Actor2d a = p.getActor();

			boolean flyLeft = toFlyLeft();

			// Negative x scale mirrors the sprite, and flip follows the direction. The x set here
			// is set again by PlaneTakeoffScript.doStart from the speed.
			a.setScaleX(-1);
			a.setX(-a.getWidth()/2);
			a.setY(RUNAWAY_Y*density);
			a.setFlipX(flyLeft);
			// At density 1 this is about 793.3, the speed that gives a 2380 offscreen margin in
			// PlaneTakeoffScript.
			a.xSpeed = 595 * density * 1.3333334f;
			a.ySpeed = 0;

			if(flyLeft) {
				a.setX(myLandscape.getLand().getWidth() + a.getWidth() / 2);

				a.xSpeed = -a.xSpeed;
			}

			PlaneTakeoffScript r = new PlaneTakeoffScript(p);
			r.getTimer().setDelay(10);

			r.left = -a.getWidth()/2;
			float stageWidth = myLandscape.getLand().getWidth();
			r.right = a.getWidth()/2+stageWidth;
			r.takeoffDistance = density * 400 * 1.3333334f;
			r.onFinishCallback = onTakeoffFinish;
			p.runScript(r);

		}
	};

	Script.Callback onTakeoffFinish = new Script.Callback() {

		@Override
		public void onEvent(Script r) {
			// The plane part is recovered from the actor's data field and taken out of the takeoff
			// part.
			myTakeOffPart.remove((PlanePart) ((ActorHorizontalRunScript) r).getActor().data);
		}
	};

	private Runnable spawnLanding = new Runnable() {

		@Override
		public void run() {

			float density = getDpiScale();

			// Landing planes share the takeoff part, so the two kinds of flight are drawn in the
			// same layer.
			PlanePart p = addRandomPlane(myTakeOffPart);
			if(p == null) return;

			Actor2d a = p.getActor();

			boolean flyLeft = toFlyLeft();

			a.setScaleX(-1);
			a.setX(-a.getWidth()/2);
			// Starts 66.7 to 160 units (times density) above the runway; for example, a random
			// value of 0.5 gives 24 - 113.3 = -89.3 at density 1.
			a.setY((float) ((RUNAWAY_Y - (50 + Math.random()*70)*1.3333334f)*density));
			a.setFlipX(flyLeft);
            // At density 1, small planes move at 350 and larger ones at about 466.7.
            a.xSpeed = (p.isSmall() ? 1.5f : 2f) * 250 * 0.7f * density * 1.3333334f;
			a.ySpeed = 56 * density * 1.3333334f;

			if(flyLeft) {
				a.setX(myLandscape.getLand().getWidth()+ a.getWidth() /2);
				a.xSpeed = -a.xSpeed;
			}

			PlaneLandingScript r = new PlaneLandingScript(p);
			r.getTimer().setDelay(10);

			// The left bound alone gets an extra 266.7 × density of margin beyond the plane's
			// half-width.
			r.left = -a.getWidth()/2 - 200 * density * 1.3333334f;
			float stageWidth = myLandscape.getLand().getWidth();
			r.right = a.getWidth()/2 + stageWidth;
			r.yLand = RUNAWAY_Y*density;
			r.onFinishCallback = onLandingFinish;
			p.runScript(r);
		}
		
	};

	Script.Callback onLandingFinish = new Script.Callback() {

		@Override
		public void onEvent(Script s) {
			PlanePart p = (PlanePart) ((ActorHorizontalRunScript) s).getActor().data;
			myTakeOffPart.remove(p);
		}
	};

	private EventListener tickSpawnTaxi = new EventListener() {

		@Override
		public void onEvent(Event event) {

			scheduleSpawnTaxi();

			if(DEBUG_BAN_SPAWN) return;

			spawnTaxi.run();
		}
	};

	Runnable spawnTaxi = new Runnable() {
		
		@Override
		public void run() {

			float density = getDpiScale();

			PlanePart p = addRandomPlane(myTaxiPart);
			if(p == null) return;

			float speed = 80*density;

			Actor2d a = p.getActor();

			// Taxiing planes are drawn at two-thirds size and mirrored horizontally.
			a.setScaleX(-2/3f);
			a.setScaleY(2/3f);

			boolean right = Math.random() < 0.5;

			// The plane starts just outside one bound, and its sound fades over this same 133.3 ×
			// density margin past the land edges.
			float carMargin = 100 * density * 1.3333334f;
			ActorHorizontalRunScript r = new ActorHorizontalRunScript(a);
			r.getTimer().setDelay(10);

			r.left = -a.getWidth()/2 - carMargin;
			r.right = myLandscape.getLand().getWidth()+a.getWidth()/2 + carMargin;
			r.soundScreenWidth = myLandscape.getLand().getWidth();
			r.soundFadeDistance = carMargin;
			a.setX(r.left);
			a.xSpeed = speed;

			if(right) {
				a.setX(r.right);

				a.xSpeed = -a.xSpeed;
			}

			a.setY(TAXI_WAY_Y*density);
			a.setFlipX(right);

			r.onFinishCallback = onTaxiFinish;
			p.runScript(r);
		}
	};

	Script.Callback onTaxiFinish = new Script.Callback() {

		@Override
		public void onEvent(Script s) {
			PlanePart p = (PlanePart) ((ActorHorizontalRunScript) s).getActor().data;
			myTaxiPart.remove(p);
		}
	};

	/**
	 * Spawn function to run once preloading finishes
	 */
	Runnable myPreloadCallback;
	SpriteTreeLoadTask myPreloadTask;

	private int mySpawnIndex = 0;

	private boolean myIsFirstSpawn = true;

	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {

		@Override
		public void onFinish(TaskEvent e) {

			// The callback is cleared before running, so it runs at most once; it runs only if the
			// load reported no error.
			Runnable f = myPreloadCallback;

			myPreloadCallback = null;

			if(myPreloadTask.getError() == null) {
				f.run();
			}
		}
	};

	private Timer mySpawnFlightTimer = new Timer(1000, 1);

	private Timer mySpawnTaxiTimer = new Timer(1000, 1);

	LandscapePart myTaxiPart;

	LandscapePart myTakeOffPart;
	
	public PlanesPart(String name, String groundSymbolName) {
		super(name, groundSymbolName);

		myTaxiPart = new LandscapePart("taxi_mc");
		add(myTaxiPart);

		myTakeOffPart = new LandscapePart("take_off");
		add(myTakeOffPart);
	}

	@Override
	protected void doInit() {
		if(getSoundManager() != null) {
			mySoundPool = new RsSoundPool(getSoundManager());
		}
	}

	@Override
	protected void doDispose() {
		if (mySoundPool != null) {
			mySoundPool.dispose();
		}
		if (myPreloadTask != null) {
			if (myPreloadTask.isRunning())
				myPreloadTask.cancel();

			SpriteTree st = myPreloadTask.getSpriteTree();
			if (st != null) {
				st.dispose();
			}
			myPreloadTask = null;
		}
	}
	
	@Override
	protected void doStart() {
	}
	
	@Override
	protected void doAttach() {
		// Resetting here makes the first flight after each attach come one second after
		// scheduling.
		myIsFirstSpawn = true;
		mySpawnIndex = 0;
		// Timers are started only while playing; doPlay starts them later otherwise.
		if(isPlay()) {
			scheduleSpawnFlight();
			scheduleSpawnTaxi();
		}
		mySpawnFlightTimer.onTick.add(tickSpawnFlight);
		mySpawnTaxiTimer.onTick.add(tickSpawnTaxi);
	}
	
	@Override
	protected void doDetach() {
		mySpawnFlightTimer.onTick.remove(tickSpawnFlight);
		mySpawnTaxiTimer.onTick.remove(tickSpawnTaxi);
		mySpawnFlightTimer.stop();
		mySpawnTaxiTimer.stop();
	}

    @Override
    protected void doPlay(boolean play) {
		if(mySoundPool != null) {
			mySoundPool.setPlay(play);
		}
		if(!play) {
			mySpawnFlightTimer.stop();
			mySpawnTaxiTimer.stop();
		}
		else {
			scheduleSpawnFlight();
			scheduleSpawnTaxi();
		}
	}
	
	@Override
	protected boolean doSpecialEvent(String id) {
		boolean processed = true;
		// Special events spawn one plane immediately, bypassing the timers but not the preload
		// gate; unknown ids return false.
		if(RsUtil.equal(id, "airportSpawnTakeoff")) {
			callSpawnFunction(spawnTakeoff);
		}
		else
		if(RsUtil.equal(id, "airportSpawnLanding")) {
			callSpawnFunction(spawnLanding);
		}
		else
		if(RsUtil.equal(id, "airportSpawnTaxi")) {
			callSpawnFunction(spawnTaxi);
		}
		else {
			processed = false;
		}
		return processed;
	}

	final void spawnFlight() {
		// Counts flights since attach; more than five switches both timers to the 20 to 60 second
		// range.
		mySpawnIndex++;
		if(Math.random() < 0.5) {
			callSpawnFunction(spawnTakeoff);
		}
		else {
			callSpawnFunction(spawnLanding);
		}
	}

	final boolean toFlyLeft() {
		// Positive wind speed sends planes toward decreasing x.
		return stageModel.getWindSpeed2d() > 0;
	}

	final void scheduleSpawnFlight() {
		long delay = (long)RandomUtil.range2(5000, 20000);

		if(mySpawnIndex > 5) {
			delay = (long)RandomUtil.range2(20000, 60000);
		}
		
		// The very first flight after attach overrides any random delay with one second.
		if(myIsFirstSpawn) {
			myIsFirstSpawn = false;
			delay = 1000;
		}
		
		mySpawnFlightTimer.setDelay(delay);
		mySpawnFlightTimer.start();
	}

	final void scheduleSpawnTaxi() {
		// Taxi spawns wait 30 to 120 seconds until more than five flights have spawned.
		long delay = (long)RandomUtil.range2(30000, 120000);

		if(mySpawnIndex > 5) {
			delay = (long)RandomUtil.range2(20000, 60000);
		}

		mySpawnTaxiTimer.setDelay(delay);
		mySpawnTaxiTimer.start();
	}

	final PlanePart addRandomPlane(LandscapePart parent) {
		// Picks one of the four symbols uniformly, since floor(random × 4) gives 0 to 3.
		int index = (int)Math.floor(Math.random()* PLANE_SYMBOL_NAMES.length);
		String s = PLANE_SYMBOL_NAMES[index];
		String name = "plane" + (ourCounter++) + "_mc";
		PlanePart p = new PlanePart(s);

		parent.add(p);
		Actor2d a = p.getActor();
		// The actor is checked only after the part is attached; if it is null, the part is
		// detached and every spawn runner returns on the null.
		if (a == null) {
			parent.remove(p);
			p = null;
		} else {
			a.name = name;
		}
		return p;
	}

	final void callSpawnFunction(Runnable f) {

		// The first request starts loading and becomes the callback; the spawn happens when
		// loading finishes.
		if(myPreloadTask == null) {
			preload(f);
			return;
		}
		
		// Requests made while loading or after a failed load are dropped rather than queued.
		if (myPreloadTask.isRunning()) return;
		if(myPreloadTask.getError() != null) return;

		f.run();
	}
	
	private void preload(Runnable callback) {
		// The guard keeps a second load from replacing the pending callback.
		if(myPreloadTask != null) return;

		myPreloadCallback = callback;

		String path = myLandscape.getTextureDir() + "/planes";
		myPreloadTask = new SimpleSpriteTreeLoadTask(getLandscape().stage.renderer, path);
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
	}
	
	public SpriteTree getSpriteTree() {
		// Null until the first spawn request starts the load.
		return myPreloadTask == null ? null : myPreloadTask.getSpriteTree();
	}

	public RsSoundPool getSoundPool() {
		return mySoundPool;
	}

}
