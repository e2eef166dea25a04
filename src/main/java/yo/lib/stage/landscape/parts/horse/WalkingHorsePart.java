/*
 * Drives one animated horse or cow actor inside a landscape part. The actor and its sound
 * controller are built on start, placed on attach and removed on detach. While attached, a
 * one-shot exit timer of 10 to 15 minutes asks the host to take the horse away, and the actor's
 * control-point events turn it or send it out at the walking area borders. Taps play a sound and
 * escalate: the first starts a head-up idle, and a third within the press-count window starts a
 * flight script, which pauses the exit countdown until it ends. Stage model light and day changes
 * recolor the actor.
 */
package yo.lib.stage.landscape.parts.horse;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.display.TargetAndAnchor;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Stage;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;
import rs.lib.sound.RsPanProvider;
import rs.lib.util.RandomUtil;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;
import yo.lib.animals.horse.script.HorseBrowseScriptAlpha;
import yo.lib.animals.horse.script.HorseFlyScript;
import yo.lib.animals.horse.script.HorseHeadScript;
import yo.lib.animals.horse.script.HorseStandIdleScript;
import yo.lib.animals.horse.script.HorseTurnScript;
import yo.lib.animals.horse.script.HorseWalkScript;
import yo.lib.sound.HorseSoundController;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class WalkingHorsePart extends LandscapePart {
	/**
	 * When set, walkIn walks 500 units into the area instead of 100.
	 */
	public static Boolean DEBUG_WALK_IN = false;
	
	// role: 0 - horse, 1 - cow

	private WalkingHorsesPart myHost;
	/**
	 * One-shot timer whose delay is set by scheduleExit; when it fires, exit hands this part to
	 * the host's onExit.
	 */
	private Timer myExitTimer;
	/**
	 * One-shot 5000 ms timer restarted on each tap; when it fires, myPressCount goes back to zero,
	 * so taps only add up if each comes within 5 seconds of the previous one.
	 */
	private Timer myResetPressCountTimer;

	/**
	 * Non-null only while a turn runs; onTurnFinish clears it, and the control-point handler skips
	 * border checks while it or myFlyScript is set.
	 */
	HorseTurnScript myTurnScript;
	HorseFlyScript myFlyScript;

	private float myStartFlyY;

	
	Horse myHorse;
	private HorseSoundController mySoundController;
	HorseWalkingArea myArea;

	/**
	 * Distance passed to the stage model when it computes the ground color transform.
	 */
	public float distance = 1000;
	private String myName = "Millie";
	/**
	 * Color handed to findColorTransform; addHorse overwrites it on each attach from the weekend
	 * check.
	 */
	private int myColor = 0xFFffff;
	/**
	 * Multiplied by the DPI scale in doStart, so it has to be set before the part starts to take
	 * effect.
	 */
	private float myDistanceScale = 1;

	
	public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, MovieClip[] mcs) {
		this(host, area, role, mcs, null, null);
	}

	public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, MovieClip[] mcs, String name) {
		this(host, area, role, mcs, name, null);
	}

	/**
	 * Builds the Horse actor at once, so getHorse works before start; the sound controller, timers
	 * and listeners wait for doStart.
	 */
	public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, MovieClip[] mcs, String name, String id) {
		super(name, id);
		myHost = host;
		myArea = area;
		myHorse = new Horse(role, mcs);
		myHorse.name = "horse";
	}
	
	@Override
	protected void doStart() {
		mySoundController = new HorseSoundController(getSoundManager(), myHorse.getRole());
		// Pan is the actor's stage x over stage width, e.g. anchor 200 plus screenX 100 on a
		// 600-wide stage gives 0.5; it is 0 before addHorse sets an anchor.
		mySoundController.providePan = new RsPanProvider() {
			
			@Override
			public float run() {
				TargetAndAnchor ct = myHorse.groundInfo.targetAndAnchor;
				if (ct==null){
					return 0;
				}
				float x = ct.anchorX + myHorse.screenX;
				return x / getSoundManager().getStageWidth();
			}
		};

		myHorse.setScale(myDistanceScale * getDpiScale());
		myHorse.bodyScale = getDpiScale();

		// Hit area is a 50 by 50 body-unit square centered on the actor, e.g. DPI scale 2 gives a
		// 100 by 100 rectangle from (-50, -50).
		float w = 50 * myHorse.bodyScale;
		float h = 50 * myHorse.bodyScale;
		myHorse.hitArea = new Rectangle(-w / 2, -h / 2, w, h);

		myExitTimer = new Timer(1000, 1);
		myExitTimer.onTick.add(tickExit);
		myResetPressCountTimer = new Timer(5000, 1);
		myResetPressCountTimer.onTick.add(tickResetPressCount);
		myHorse.onMotion.add(onMotion);
		myHorse.setInteractive(true);

	}
	
	@Override
	protected void doDispose() {
		myHorse.dispose();
		mySoundController.dispose();
		myHorse.onMotion.remove(onMotion);
		myExitTimer.onTick.remove(tickExit);
		myResetPressCountTimer.onTick.remove(tickResetPressCount);
		
	}

	@Override
	protected void doAttach() {
		addHorse();
		
		// Play state is copied on attach so the actor and its sounds match the part's current
		// state.
		myHorse.setPlay(isPlay());
		mySoundController.setPlay(isPlay());
		scheduleExit();
	}
	
	@Override
	protected void doDetach() {
		myExitTimer.stop();
		removeHorse();
	}
	
	@Override
	protected void doPlay(boolean isPlay) {
		myHorse.setPlay(isPlay);		
		mySoundController.setPlay(isPlay);
		// Pausing stops the exit countdown; resuming starts a fresh 10 to 15 minute delay, but not
		// during flight, because onFlyScriptFinish schedules it then.
		if (!isPlay){
			myExitTimer.stop();
		}
		else if (haveHorse() && myFlyScript==null){
			scheduleExit();
		}

	}

	private EventListener onMotion = new EventListener() {
		@Override
		public void onEvent(Event e) {
			RsMotionEvent me = (RsMotionEvent) e;
			// Only up events count as taps.
			if (!me.isUp()){
				return;
			}
			onTouch(me);
		}
	};

	final void onTouch(RsMotionEvent me){
		String sound = null;
		if (myHorse.getRole() == 0){
			// Role 0 neighs with a 5 percent chance and snorts otherwise; role 1 moos; any other
			// role passes null to startSound.
			sound = Math.random() < 0.05 ? RandomUtil.arrayValue(HorseSoundController.NEIGH) : RandomUtil.arrayValue(HorseSoundController.SNORT);
		}
		else if (myHorse.getRole() == 1){
			sound = RandomUtil.arrayValue(HorseSoundController.MOO);
		}
		mySoundController.startSound(sound);
		myResetPressCountTimer.reset();
		myResetPressCountTimer.start();
		myPressCount++;
		// Example: three taps within 5 seconds bring the count to 3 and start flight; during
		// flight each tap flaps the wings instead.
		if (myPressCount > 2 || myFlyScript!=null){
			onPressFly();
			return;
		}
		// Only the first tap starts the head-up idle; a second tap just plays a sound.
		if (myPressCount==1){
			HorseStandIdleScript script = new HorseStandIdleScript(myHorse);
			script.headDirection = "up";
			script.delay = 8000;
			script.onFinishCallback = this.onStandIdleFinish;
			myHorse.runScriptSmooth(script);
		}
	}
	
	int myPressCount = 0;
	
	private EventListener tickResetPressCount = new EventListener() {
		@Override
		public void onEvent(Event e) {
			myPressCount = 0;
		}
	};

	private Script.Callback onStandIdleFinish = new Script.Callback() {
		@Override
		public void onEvent(Script script) {
			// The idle animation restarts only when the script reports completion.
			if (script.isComplete()) myHorse.startAnimation("idle");
		}
	};
	
	private void onPressFly(){
		if (myFlyScript!=null){
			myFlyScript.wingsFlap();
			return;
		}
		// The flight gets the actor's current Y as its ground level.
		myFlyScript = new HorseFlyScript(myHorse);
		myFlyScript.headDirection = "up";
		myStartFlyY = myHorse.getY();
		myFlyScript.setGroundY(myHorse.getY());

		myFlyScript.onFinishCallback = onFlyScriptFinish;
		myHorse.runScriptSmooth(myFlyScript);
		// Exit timer stops so the horse isn't sent away mid-flight; onFlyScriptFinish clears the
		// script and reschedules the exit.
		myExitTimer.stop();
	}
	
	private Script.Callback onFlyScriptFinish = new Script.Callback() {
		@Override
		public void onEvent(Script script) {
			myFlyScript = null;
			scheduleExit();
		}
	};

	
	private void addHorse(){
		// haveHorse checks the actor's parent, so a repeated attach does nothing.
		if (haveHorse()){
			return;
		}

		myName = "Millie"; // the name for 0xFFffff color
		int color = 0xFFffff;
		// On weekends the alternate name and color replace the default pair.
		if (stageModel.momentModel.day.isWeekend()){
			myName = "Billy";
			color = 0xBF9260;
		}
		myColor = color;

		TargetAndAnchor ta = this.doRandomizeTargetAndAnchor();
		myHorse.groundInfo.targetAndAnchor = ta;
		ta.add(myHorse);
		
		// Subscribed here and unsubscribed in removeHorse, so border checks run only while the
		// actor is placed.
		myHorse.onControlPoint.add(onHorseControlPoint);
		updateLight();
	}
	
	/**
	 * Overridable placement; by default the actor goes into the content display object.
	 */
	protected TargetAndAnchor doRandomizeTargetAndAnchor(){
		TargetAndAnchor ta = new TargetAndAnchor();
		ta.target = getContentDob();
		return ta;
	}
	
	private EventListener onHorseControlPoint = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myFlyScript!=null || myTurnScript!=null){
				return;
			}
			float bodyWidth = 50 * myHorse.bodyScale;
			// Example with leftBorder 100, body scale 1, DPI 1: with a left entrance the horse
			// exits once x is 75 or less; without one it turns once x - 50 drops below 100, i.e. x
			// below 150. The right side mirrors this.
			if (myHorse.getDirection() == "left") { // moves left
				if (myArea.leftEntrance){
					if (myHorse.getScreenX() <= (myArea.leftBorder - bodyWidth / 2) * getDpiScale()) {
						exit();
					}
				}
				else {
					float boundaryX = myArea.leftBorder * getDpiScale();
					if (myHorse.getScreenX() - bodyWidth < boundaryX) {
						turn();
					}
				}
			}
			else { // moves right
				if (myArea.rightEntrance){
					if (myHorse.getScreenX() >= (myArea.rightBorder + bodyWidth / 2) * getDpiScale()){
						exit();
					}
				}
				else {
					float boundaryX = myArea.rightBorder * getDpiScale();
					if (myHorse.getScreenX() + bodyWidth > boundaryX) {
						turn();
					}

				}
			}
		}
	};

	private void removeHorse(){
		if (!haveHorse()){
			return;
		}
		myHorse.onControlPoint.remove(onHorseControlPoint);
		getContentDob().removeChild(myHorse);
	}
	
	private boolean haveHorse(){
		// The actor counts as placed exactly when it has a parent.
		return myHorse.parent != null;
	}

	public void randomizePositionDirection(){
		if (myHorse == null){
			return;
		}
		// A left-facing horse is put in the right half and a right-facing one in the left half,
		// e.g. borders 0 and 400 give 200 to 400 or 0 to 200, before DPI scaling.
		boolean isLeftBiased = Math.random() < 0.5;
		myHorse.setDirection(isLeftBiased ? "left" : "right");
		myHorse.headDown = true;
		float x = 0;
		if (isLeftBiased) {
			x = RandomUtil.range2(myArea.leftBorder + (myArea.rightBorder - myArea.leftBorder) / 2, myArea.rightBorder);
		} else {
			x = RandomUtil.range2(myArea.leftBorder, myArea.leftBorder + (myArea.rightBorder - myArea.leftBorder) / 2);
		}
		myHorse.setX(x * getDpiScale());
	}

	final void turn(){
		// A running turn is cancelled before a new one starts.
		if (myTurnScript != null) {
			myTurnScript.cancel();
		}
		myTurnScript = new HorseTurnScript(myHorse);
		myTurnScript.onFinishCallback = onTurnFinish;
		myHorse.runScriptSmooth(myTurnScript);
	}
	
	private Script.Callback onTurnFinish = new Script.Callback() {
		@Override
		public void onEvent(Script script) {
			myTurnScript = null;
		}
	};
	
	final void exit(){
		myHost.onExit(this);
	}
	
	final void scheduleExit(){
		// Whole minutes become seconds, then milliseconds, e.g. 12 gives 720 s and a 720000 ms
		// delay.
		float t = RandomUtil.rangeInt(10, 15) * 60;
		myExitTimer.setDelay((long) (t * 1000));
		myExitTimer.reset();
		myExitTimer.start();
	}
	
	private EventListener tickExit = new EventListener() {
		@Override
		public void onEvent(Event e) {
			exit();
		}
	};

	void walkIn(){
		String direction = randomizeEntrance();
		// The chosen entrance side is reversed into the facing direction, so entering from the
		// left means walking right.
		direction = Actor2d.reverseDirection(direction);
		if (direction == null){
			D.severe("WalkingHorsePart.walkIn(), no entrance");
			return;
		}
		myHorse.setDirection(direction);

		float entranceX, exitX;
		float delta = 100;
		if (DEBUG_WALK_IN){
			delta = 500;
		}
		// Example with leftBorder 100, body scale 1: the horse starts at 75, half a body outside,
		// walks to 200, then browses; all values are scaled by DPI.
		if (direction == "right") {
			entranceX = myArea.leftBorder - 50 * myHorse.bodyScale / 2;
			exitX = myArea.leftBorder + delta;
		}
		else {
			entranceX = myArea.rightBorder + 50 * myHorse.bodyScale / 2;
			exitX = myArea.rightBorder - delta;
		}
		myHorse.setScreenX(entranceX * getDpiScale());
		myHorse.headDown = false;
		SequenceScript script = new SequenceScript();
		HorseWalkScript ws = new HorseWalkScript(myHorse);
		ws.setTargetScreenX(exitX * getDpiScale());
		script.add(ws);
		script.add(new HorseBrowseScriptAlpha(myHorse));
		myHorse.runScript(script);
		scheduleExit();
	}
	
	public void walkOut(){
		// The target lies one unit beyond the threshold that onHorseControlPoint uses, so its exit
		// check is met once the walk gets there.
		String direction = randomizeEntrance();
		if (direction == null){
			D.severe("WalkingHorsePart.walkOut(), no entrance");
			return;
		}
		float exitX = 0;
		SequenceScript script = new SequenceScript();
		HorseHeadScript hs = new HorseHeadScript(myHorse);
		hs.direction = "down";
		script.add(hs);
		HorseWalkScript ws = new HorseWalkScript(myHorse);
		if (direction == "left") { // left
			exitX = (myArea.leftBorder - 50 * myHorse.bodyScale / 2 - 1) * getDpiScale();
		} else { // right
			exitX = (myArea.rightBorder + 50 * myHorse.bodyScale / 2 + 1) * getDpiScale();
		}
		ws.setTargetX(exitX);
		script.add(ws);
		myHorse.runScriptSmooth(ws);
	}

	
	public void browse(){
		HorseBrowseScriptAlpha script = new HorseBrowseScriptAlpha(myHorse);
		myHorse.runScriptSmooth(script);
	}
	
	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Full or day changes also check whether to send the horse away; light-only changes just
		// recolor.
		if (delta.all || delta.day) {
			update();
		}
		else if (delta.light){
			updateLight();
		}
	}
	
	private void update(){
		updateLife();
		updateLight();
	}

	private void updateLife(){
		boolean isNeedSendAway = needSendAway();
		if (isNeedSendAway && haveHorse()){ 
			walkOut();
		}
	}

	private void updateLight(){
		// A per-thread scratch array from Stage is filled by findColorTransform and then applied
		// to the actor.
		float[] t = Stage.getThreadInstance().v;
		stageModel.findColorTransform(t, distance, "ground", myColor);
		myHorse.setColorTransform(t);
	}
	
	private boolean needSendAway(){
		return false;
	}
	
	private String randomizeEntrance(){
		ArrayList<String> a = new ArrayList<String>();
		if (myArea.leftEntrance){
			a.add("left");
		}
		if (myArea.rightEntrance){
			a.add("right");
		}
		// Returns null when the area has no entrance; otherwise a randomly indexed open side.
		return a.size() == 0 ? null : a.get(RandomUtil.rangeInt(0, a.size() - 1));
	}
	

	public Horse getHorse() {
		return myHorse;
	}

	public void setDistanceScale(float s) {
		myDistanceScale = s;
	}

	public void setName(String name) {
		myName = name;
	}

	public String getName() {
		return myName;
	}

	public void setColor(int color) {
		myColor = color;
	}

	public HorseWalkingArea getArea() {
		return myArea;
	}

	
}
