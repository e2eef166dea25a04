/*
 * Shows a winter snowman sprite that is built up piece by piece through December, blinks while
 * awake, and holds its eyes still while a local time monitor reports sleep. updateLife decides
 * visibility from attachment, the winter season and the new-year monitor. alterLife then either
 * removes the sprite or starts the sprite-tree load, whose finish callback builds the sprite
 * through initSprite. Once the sprite is built, update applies the December frame, the distance
 * tint and the play state. The blink timer, the sleep monitor and both eye players are shared by
 * the tick, sleep and play handlers.
 */
package yo.lib.stage.landscape.parts;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

import rs.lib.D;
import rs.lib.display.MovieClipPlayer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;
import rs.lib.time.LocalTimeMonitor;
import rs.lib.time.LocalTimeMonitorEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class SnowmanPart extends LandscapePart {
	/**
	 * When set, updateFrame counts the build-up toward the 15th instead of the 24th.
	 */
	public static boolean DEBUG = false;
	/**
	 * Created in initSprite only when the head has a leftEye clip. It stays null otherwise, and
	 * updateEyes then keeps the blink timer stopped.
	 */
	MovieClipPlayer myLeftEyePlayer;
	MovieClipPlayer myRightEyePlayer;
	private LocalTimeMonitor mySleepMonitor;
	private DisplayObjectContainer mySprite;
	/**
	 * Each tick either starts both eye clips from frame 0 or stops and rewinds them to frame 0 once
	 * the left one reaches frame 10, then rearms the one-shot timer, so a blink spans two ticks.
	 */
	private EventListener tickBlink = new EventListener() {
		public void onEvent(Event event) {
			MovieClip left = myLeftEyePlayer.getMc();
			MovieClip right = myRightEyePlayer.getMc();
			
			// Frame 0 with the player idle means the eyes are waiting, so this tick begins a
			// blink. A tick that arrives mid-blink below frame 10 changes nothing and only rearms
			// the timer.
			if (left.getCurrentFrameIndex() == 0 && !myLeftEyePlayer.isPlay()) {
				
				left.play();
				right.play();
				
				myLeftEyePlayer.setPlay(true);
				myRightEyePlayer.setPlay(true);
			}
			else if (left.getCurrentFrameIndex() >= 10) {
				left.gotoAndStop(0);
				right.gotoAndStop(0);
				myLeftEyePlayer.setPlay(false);
				myRightEyePlayer.setPlay(false);
			}
			// Runs after either branch and also when neither applies, so the timer gets a fresh
			// random delay on every tick.
			scheduleNextBlink();
		}
		
	};
	
	private EventListener onSleepChange = new EventListener() {

		public void onEvent(Event event) {
			updateEyes();
			validatePlay();
		}
		
	};
	
	private EventListener onSnowmanVisibleChange = new EventListener() {

		public void onEvent(Event event) {
			updateLife();
		}
		
	};
	
	/**
	 * Ignores a cancelled or failed load, and builds the sprite only if the part is still attached
	 * when loading ends.
	 */
	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {

		public void onFinish(TaskEvent event) {
			D.p("onPreloadFinish()");
			if (myPreloadTask.isCancelled() || myPreloadTask.getError() != null) return;
			if (myIsAttached) {
				initSprite();
				update();
			}
		}
	};
	/**
	 * Distance used for the snow tint in updateLight. setDistance only stores it, so a new value
	 * shows at the next update or light change.
	 */
	private float myDistance = 20;
	private Timer myBlinkTimer = new Timer(1000, 1);
	SpriteTreeLoadTask myPreloadTask;

	
	public SnowmanPart(String blinkName) {
		this(blinkName, null);
	}

	public SnowmanPart(String blinkName, String landscapeId) {
		super(blinkName, landscapeId);
	}

	protected void doDispose() {
		if (mySleepMonitor != null) {
			mySleepMonitor.dispose();
			mySleepMonitor = null;
		}
		
		if (myLeftEyePlayer != null) {
			myLeftEyePlayer.dispose();
			myLeftEyePlayer = null;
		}
		if (myRightEyePlayer != null) {
			myRightEyePlayer.dispose();
			myRightEyePlayer = null;
		}
		// Cancelling first makes onPreloadFinish return early instead of building a sprite after
		// disposal. The loaded sprite tree is disposed with the part.
		if (myPreloadTask != null) {
			if (myPreloadTask.isRunning()) myPreloadTask.cancel();
			SpriteTree spriteTree = myPreloadTask.getSpriteTree();
			if (spriteTree != null) spriteTree.dispose();
			myPreloadTask = null;
		}
	}

	protected void doAttach() {
		updateLife();
	}

	protected void doDetach() {
		alterLife(false);
	}

	protected void doPlay(boolean value) {
		validatePlay();
	}

	protected void doStageModelChange(YoStageModelDelta delta) {
		// A day change may switch the season, so it goes through the full visibility check. A
		// light-only change just recolors an existing sprite.
		if (delta.all || delta.day) {
			updateLife();
		}
		else if (mySprite != null && delta.light) {
			updateLight();
		}
	}

	final void updateLife() {
		boolean visible = isAttached() && stageModel.getDay().getSeasonId().equals(SeasonMap.SEASON_WINTER) && stageModel.newYearMonitor.getShowSnoman();
		alterLife(visible);
		// update runs only when visible, and it does nothing until the sprite exists, which may
		// still be loading.
		if (visible) update();
	}

	private void alterLife(boolean visible) {
		// Returns when the sprite's presence already matches the wanted state, so repeated calls
		// neither rebuild nor re-hook listeners.
		if (visible == (mySprite != null)) return;

		if (!visible && mySprite != null) {
			mySprite.parent.removeChild(mySprite);
			mySprite = null;
			myBlinkTimer.onTick.remove(tickBlink);			
			myBlinkTimer.stop();
			mySleepMonitor.onEvent.remove(onSleepChange);
			stageModel.newYearMonitor.onSnowmanVisibleChange.remove(onSnowmanVisibleChange);
		}
		else {
			// With no task yet, the load starts and onPreloadFinish builds the sprite later. A
			// finished, error-free task is reused directly. A task still running is left to build
			// the sprite when it finishes.
			if (myPreloadTask == null) preload();
			else if (!myPreloadTask.isRunning() && myPreloadTask.getError() == null) initSprite();
		}

	}

	final void initSprite() {
		// The monitor is created before the sprite, so mySleepMonitor is set whenever mySprite is,
		// which validatePlay and updateEyes rely on.
		mySleepMonitor = new LocalTimeMonitor(stageModel.moment);
		ArrayList<LocalTimeMonitorEvent> list = new ArrayList<LocalTimeMonitorEvent>();
		list.add(new LocalTimeMonitorEvent(20, "sleep"));
		list.add(new LocalTimeMonitorEvent(9, "wake"));
		mySleepMonitor.setEvents(list);
		stageModel.newYearMonitor.onSnowmanVisibleChange.add(onSnowmanVisibleChange);
		SpriteTree spriteTree = myPreloadTask.getSpriteTree();
		spriteTree.getBaseTexture().filtering = 2;
		
		DisplayObjectContainer sprite = null;
		try {
			sprite = (DisplayObjectContainer)spriteTree.buildDobForKey("Snowman");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a failed build mySprite stays null, so update and validatePlay return early.
		if (sprite == null) return;
		getContentDob().addChild(sprite);
		mySprite = sprite;
		
		myBlinkTimer.onTick.add(tickBlink);
		mySleepMonitor.onEvent.add(onSleepChange);
		// init eyes
		DisplayObjectContainer head = (DisplayObjectContainer)mySprite.getChildByName("head");
		MovieClip leftEye = (MovieClip)head.getChildByName("leftEye");
		MovieClip rightEye = (MovieClip)head.getChildByName("rightEye");
		
		if (leftEye != null) {
			// The rate is 30 divided by the slow factor, truncated; for example, a factor of 2
			// gives 15.
			int fps = (int)(30/D.slowFactor);
			
			myLeftEyePlayer = new MovieClipPlayer(leftEye);
			myLeftEyePlayer.setFps(fps);
			myRightEyePlayer = new MovieClipPlayer(rightEye);
			myRightEyePlayer.setFps(fps);
			

		}
	}
	
	final void scheduleNextBlink() {
		// Each wait is drawn at random with bounds 1500 and 4000 so that blinks come irregularly.
		long delay = (long)RandomUtil.range2(1500, 4000);
		myBlinkTimer.setDelay(delay);
		myBlinkTimer.reset();
		myBlinkTimer.start();
	}
	
	final void update() {
		if (mySprite == null) return;
		updateFrame();
		updateLight();
		validatePlay();
	}
	
	private void updateFrame() {
		Date date = stageModel.moment.createLocalDate();
		
		// December builds the snowman up over the week ending on the 24th
		int frame;
		if (date.getMonth() + 1 == 12) {
			// Only the month (11, zero-based December) and the day are set, so the target keeps
			// the year of new Date().
			Date start = new Date();
			start.setMonth(11);
			start.setDate(24);
			if (DEBUG) {
				start.setMonth(11);
				start.setDate(15);
			}
			Date first = TimeUtil.clone(start);
			first.setDate(start.getDate() - 6);
			
			// first is six days before the target, the 18th. Counting days from first to date and
			// adding 1 gives frame 1 on the 18th, rising to 7 on the 24th.
			frame = (int)(TimeUtil.getDayDelta(date, first) + 1);
		}
		else frame = 7;

		// The clamp pins December days before the 18th to frame 1 and days after the 24th to frame
		// 7.
		frame = Math.min(7, Math.max(1, frame));
		
		DisplayObjectContainer head = (DisplayObjectContainer)mySprite.getChildByName("head");
		// Each higher frame adds parts: frame 2 adds button2; 3 adds the head and button1; 4 adds
		// button3; 5 adds the eyes, smile and hands; 6 adds the nose; 7 adds the hat.
		mySprite.getChildByName("button2").setVisible(frame >= 2);
		head.setVisible(frame >= 3);
		mySprite.getChildByName("button1").setVisible(frame >= 3);
		mySprite.getChildByName("button3").setVisible(frame >= 4);
		head.getChildByName("leftEye").setVisible(frame >= 5);
		head.getChildByName("rightEye").setVisible(frame >= 5);
		head.getChildByName("smile").setVisible(frame >= 5);
		mySprite.getChildByName("leftHand").setVisible(frame >= 5);
		mySprite.getChildByName("rightHand").setVisible(frame >= 5);
		head.getChildByName("nose").setVisible(frame >= 6);
		mySprite.getChildByName("hat").setVisible(frame >= 7);
		// Reapplies the sleep pose or restarts blinking on each redraw.
		updateEyes();
	}
	

	final void updateEyes() {
		boolean sleep = RsUtil.equal(mySleepMonitor.getState(), "sleep");
		if (myLeftEyePlayer == null) {
			myBlinkTimer.stop(); 
		} else if (sleep) {
			MovieClip mc = myLeftEyePlayer.getMc();
			// Frame 11 lies past the 0 to 10 range the blink cycles through. Both eyes hold there,
			// and the timer stays stopped until the monitor leaves sleep.
			mc.gotoAndStop(11);
			myLeftEyePlayer.setPlay(false);
			mc = myRightEyePlayer.getMc();
			mc.gotoAndStop(11);
			myRightEyePlayer.setPlay(false);
			myBlinkTimer.stop(); 
		}
		else {
			myLeftEyePlayer.gotoStartFrame();
			myRightEyePlayer.gotoStartFrame();
			if (!myBlinkTimer.isRunning()) myBlinkTimer.start();
		}
	}

	private void updateLight() {
		setDistanceColorTransform(mySprite, myDistance, "snow"); 
	}

	private void validatePlay() {
		if (mySprite == null) return;
		boolean sleeping = RsUtil.equal(mySleepMonitor.getState(), "sleep");

		// Blinking runs only while the part plays, a sprite exists and the monitor is not in
		// sleep.
		boolean play = isPlay() && mySprite != null && !sleeping;
		if (play) myBlinkTimer.start();
		else myBlinkTimer.stop();
	}

	public void setDistance(float value) {
		myDistance = value;
	}
		
	private void preload() {
		D.p("preload()");
		if (myPreloadTask != null) return;

		String path = stageModel.clipDir + "/stage/snowman";
		myPreloadTask = new SimpleSpriteTreeLoadTask(stageModel.renderer, path);
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
	}
	
}
