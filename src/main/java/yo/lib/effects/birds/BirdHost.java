/*
 * Spawns, drives and retires a flock of Bird objects over the box's area. init builds the timer
 * and the empty bird list, doContentPlay starts or stops the timer and every bird, and each tick
 * runs logicTick, which adds a bird when the spawn countdown runs out and the flock is below its
 * maximum, then ticks every bird. A bird that reaches its finish calls onBirdSessionDone. The
 * public fields are tuning values read by Bird.
 */
package yo.lib.effects.birds;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Texture;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.Timer;

public class BirdHost extends RsBox {

	public static final boolean MANUAL_BIRD = false;
	public static final boolean START_100_PERCENT_SCALE = false;
	
	private EventListener tick = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			logicTick();
			for(Object o:myBirds) {
				((Bird)o).tick();
			}
		}
	};

	private Timer myTimer;
	private long myLastTimeMs;
	private long mySpawnTimeMs;
	private String myBirdType = Bird.TYPE_CROW;
	public float birdsScale = 1;
	private int myBirdsMaxNumber = 20;
	public long birdsMinInterval = 1*1000;
	public long birdsMaxInterval = 1*1000;
	public float birdsPlanePercent = 0.05F;
	public long birdsPlaneTime = 1500;
	public int birdsPlaneFrame = 3;
	public float birdsDiveSpeed = 130;
	public float birdsDiveAngle = 25;
	public float birdsMinSpeed = 60;
	public float birdsMaxSpeed = 110;
	public float steeringFactorMin = 50;
	public float steeringFactorMax = 100;
	public float turnAngleMin = 30;
	public float turnAngleMax = 180;
	
	public float skyZdepth = 200;

	
	public float outBoxSize = 10;
	
	ArrayList myBirds;
	private float myFps = 10;
	public float[] ctv = CtvUtil.createVector();
	private Texture[] myTextures;
	private RsSoundPool mySoundPool;
	
	public BirdHost(Texture[] textures, RsSoundManager soundMan) {
		myTextures = textures;
		if (soundMan != null) {
			mySoundPool = new RsSoundPool(soundMan);
		}
	}
	
	public void init(float width, float height, float dpiScale) {

		myFps = 40 / D.slowFactor;
		
		// With D.slowFactor 1 this is 40 ticks per second, a 25 ms interval.
		myTimer = new Timer((long)(1000F/myFps));
		myTimer.onTick.add(tick);

		
		if (myBirds != null) {
			D.severe("BirdsNest.Init(), already initialized");
			return;
		}
		
		setSize(width, height);
		
		// NaN size is checked after setSize; the box is disposed and no bird list is made.
		if (Float.isNaN(width) || Float.isNaN(height)) {
			D.severe("BirdsNest.Init(), width or height instanceof Float.NaN");
			dispose();
			return;
			
			
		}
		
		outBoxSize *= birdsScale;
		
		myBirds = new ArrayList();
		
		mySpawnTimeMs = randomizeSpawnTimeMs();

		myLastTimeMs = System.currentTimeMillis();

	}
	
	@Override
	protected void doDisposeBox() {
		
		removeAll();
		myTimer.onTick.remove(tick);
		myTimer.stop();
		if (mySoundPool != null) {
			mySoundPool.dispose();
		}
		
	}

	@Override
	protected void doContentPlay(boolean playControl) {
		// Before init, or after removeAll, there is no flock to play.
		if (myBirds == null) {
			return;
		}
		
		if (playControl) {
			myLastTimeMs = System.currentTimeMillis();
			myTimer.start();
		}
		else {
			myTimer.stop();
		}
		
		if (myBirds == null) {
			D.severe("BirdHost.doContentPlay(), myBirds is null");
		}
		else {
			int len = myBirds.size();
			for(int i=0;i<len;i++) {
				((Bird)myBirds.get(i)).setPlay(playControl);
			}
			
		}
		
		
	}

	@Override
	protected void doLayout() {

		removeAll();
		
		// A new layout drops every bird and starts an empty flock with a fresh spawn countdown.
		myBirds = new ArrayList();
		
		mySpawnTimeMs = randomizeSpawnTimeMs();

		myLastTimeMs = System.currentTimeMillis();

	}

	
	public void logicTick() {
		
		// Time counts toward the next spawn only while the flock is below its maximum.
		if (myBirds.size() < myBirdsMaxNumber) {
			long timeNow = System.currentTimeMillis();
			long timePassedMs = timeNow - myLastTimeMs; 
			myLastTimeMs += timePassedMs;
			
			mySpawnTimeMs -= timePassedMs;
			if (mySpawnTimeMs < 0) {
				spawnBird();
				mySpawnTimeMs = randomizeSpawnTimeMs();
			}
		}
		
	}
	
	private void spawnBird() {
		
		Bird bird;
		MovieClip body = new MovieClip(myTextures);
		body.name = "bird_" + myBirds.size() + "1";
		bird = new Bird(this, body);
		bird.type = myBirdType;

		// Crows are tinted black and seagulls near white; other types keep Bird's default white.
		if ("crow".equals(myBirdType)) {
			bird.setColor(0x000000);			
		}
		else if ("seagull".equals(myBirdType)) {
			bird.setColor(0xfffffe);
		}
		bird.setPlay(myIsPlay);
		bird.updateLight();
		addChild(bird.getBody());
		myBirds.add(bird);
		// start runs last, after the body is added, so its first step positions and scales the
		// sprite on screen.
		bird.start();
		
	}
	
	void onBirdSessionDone(Bird bird) {
		
		// A finished bird is retired only when the flock is above its maximum, as after
		// setBirdsMaxNumber lowers it; otherwise it flies again from where it is.
		if (myBirds.size() > myBirdsMaxNumber) {
			bird.dispose();
			int index = myBirds.indexOf(bird);
			if (index != -1) {
				myBirds.remove(index);
			}
		}
		else {
			bird.respawn();
		}
		
	}

	public void setBirdsMaxNumber(int number) {
		myBirdsMaxNumber = number;
	}
	
	
	public void saturate() {

		// Adds myBirdsMaxNumber birds at once, on top of any already flying.
		for(int i = 0;i < myBirdsMaxNumber; i++) {
			spawnBird();
		}
		
	}

	private void removeAll() {
		
		if (myBirds != null) {
			int len = myBirds.size();
			Bird b;
			for(int i=0;i<len;i++) {
				b = (Bird) myBirds.get(i);
				b.dispose();
			}
			myBirds = null;
		}
		
	}
	
	private long randomizeSpawnTimeMs() {
		
		// A whole number of ms from birdsMinInterval up to below birdsMaxInterval; with both at
		// 1000 it is always 1000.
		double interval = Math.floor(Math.random()*(birdsMaxInterval - birdsMinInterval)) + birdsMinInterval;
		return (long) interval;
		
	}

	public void setBirdType(String type) {
		// Compares references, and only birds spawned later take the new type.
		if (myBirdType != type) {
			myBirdType = type;
		}
	}
	
	public void ctvUpdated() {
		int len = myBirds.size();
		for(int i=0;i<len;i++) {
			((Bird)myBirds.get(i)).updateLight();
		}
	}

	public float getFps() {
		return myFps;
	}
	
	public RsSoundPool getSoundPool() {
		return mySoundPool;
	}

	
}
