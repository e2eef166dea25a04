/*
 * Drives one motor vessel along a channel and sounds its horn at random times. doAttachDob builds
 * the Boat from the MotorVessel symbol in the channel's container and names the loaded symbol
 * "dob" so updateLight can find its body later. startMotion picks the depth, speed and start
 * point, then runs a horizontal run script between the channel edges, and its finish callback asks
 * MotorVesselsPart to dispose this part. A one-shot horn timer is re-armed after each horn and on
 * every play change, and horns use the parent's shared sound pool.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.actor.ActorHorizontalRunScript;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.script.Script;
import rs.lib.script.Script.Callback;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class MotorVesselPart extends LandscapePart {

	public static final float IDENTITY_SCALE = 21;
	public static final float SYMBOL_SCALE = 2;
	
	private EventListener hornTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			startHornSound();
			updateNextHornSound();
		}
	};

	private Callback onFloatFinish = new Callback() {
		@Override
		public void onEvent(Script script) {
			((MotorVesselsPart)myParent).onVesselFloatFinish(MotorVesselPart.this);
		}
	};

	private Timer myHornTimer;
	/**
	 * Set by the first horn, after which the wait between horns becomes much longer.
	 */
	private boolean myWasHorn = false;
	private Boat myBoat;
	private int myChannelIndex;
	ActorHorizontalRunScript myFloatScript;

	public MotorVesselPart(int channelIndex) {
		myChannelIndex = channelIndex;
		myHornTimer = new Timer(1000, 1);
	}

	@Override
	protected void doAttachDob() {
		Sea sea = ((MotorVesselsPart)myParent).getSea();
		DisplayObjectContainer channel = sea.getChannels()[myChannelIndex];
		DisplayObject loader = createDobForKey("MotorVessel");
		// When the symbol is missing no dob is set, and MotorVesselsPart then removes this part.
		if (loader == null) return;
		loader.name = "dob";
		myBoat = new Boat(loader);
		channel.addChild(myBoat);
		myBoat.setScale(10.5f);
		myBoat.focalLength = Sea.FOCAL_LENGTH;
		myCreatedDob = myBoat;
		myDob = myBoat;
	}
	
	@Override
	protected void doAttach() {
		myHornTimer.onTick.add(hornTick);
		updateNextHornSound();
	}

	@Override
	protected void doDetach() {
		if (myFloatScript != null) {
			myFloatScript.cancel();
			myFloatScript = null;
		}
		myHornTimer.onTick.remove(hornTick);
		myHornTimer.stop();
	}

	@Override
	protected void doPlay(boolean play) {
		if (myFloatScript != null) myFloatScript.setPlay(play);
		updateNextHornSound();
	}

	public void startMotion() {
		startMotion(false);
	}

	public void startMotion(boolean random) {
		float dpiScale = getDpiScale();
		ChannelInfo info = Sea.CHANNEL_INFOS[myChannelIndex];

		float z = RandomUtil.range2(info.z1, info.z2);
		myBoat.setZ(z);
		myBoat.reflectZ();
		myBoat.setSpeedMps(randomizeSpeedMps() * dpiScale);
		updateLight();

		// set position
		float x;
		if (random) {
			x = RandomUtil.range2(info.x1, info.x2) * dpiScale;
		} else if (myBoat.xSpeed > 0) {
			// Outside random mode the vessel starts half its width beyond the edge it moves away
			// from, so it enters from out of view; the run bounds below are the bare channel
			// edges.
			x = info.x1 * dpiScale - myBoat.getWidth() / 2;
		} else {
			x = info.x2 * dpiScale + myBoat.getWidth() / 2;
		}
		myBoat.setScreenX(x);
		myBoat.setY(Sea.BOAT_Y * dpiScale);

		// create and start float script
		ActorHorizontalRunScript script = new ActorHorizontalRunScript(myBoat);
		myFloatScript = script;
		script.left = info.x1 * dpiScale;
		script.right = info.x2 * dpiScale;
		script.onFinishCallback = onFloatFinish;
		script.setPlay(isPlay());
		script.start();

		myBoat.setVisible(true);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) {
			updateLight();
		}
	}

	@Override
	protected boolean doSpecialEvent(String event) {
		if (RsUtil.equal(event, "seasideMotorVesselHorn")) {
			startHornSound();
			return true;
		}
		return false;
	}

	private void updateLight() {
		DisplayObjectContainer dob = getContentDob();
		DisplayObject loader = dob.getChildByName("dob");
		// Relies on the "dob" name given in doAttachDob, and tints the body for the boat's current
		// depth.
		DisplayObject body = ((DisplayObjectContainer) loader).getChildByName("body_mc");
		float z = myBoat.getZ();
		setDistanceColorTransform(body, z, "snow");

		DisplayObject torch = dob.getChildByName("light_mc");
		if (torch != null) {
			// The torch shows only in darkness and is tinted only while it is shown.
			boolean light = stageModel.light.isDarkForHuman();
			torch.setVisible(light);
			if (light) setDistanceColorTransform(torch, z, "light");
		}
	}
	
	private float randomizeSpeedMps() {
		// The speed is 2 to 4 m/s, with the direction set by an even coin flip.
		float speedMps = RandomUtil.range2(2, 4);
		if (Math.random() < 0.5) speedMps = -speedMps;
		return speedMps;
	}

	final void updateNextHornSound() {
		MotorVesselsPart parent = (MotorVesselsPart) this.myParent;
		// Horns are scheduled only while playing and only when the parent created a sound pool;
		// otherwise the timer stays stopped.
		boolean canPlayHorn = !isPlay() ? false : parent.getSoundPool() != null;
		myHornTimer.stop();
		if (canPlayHorn) {
			// Before any horn the wait is 0 to 120 s, and after one it is 120 to 300 s; a 2%
			// chance then overrides either with 1 s.
			long delay = myWasHorn ? (long) (RandomUtil.range2(120, 300) * 1000) : (long) (RandomUtil.range2(0, 120) * 1000);
			if (Math.random() < 0.02f) delay = 1000;
			myHornTimer.setDelay(delay);
			myHornTimer.reset();
			myHornTimer.start();
		}
	}

	final void startHornSound() {
		myWasHorn = true;
		float screenWidth = myLandscape.getLand().getWidth();

		RsSoundPool soundPool = ((MotorVesselsPart) myParent).getSoundPool();

		RsSoundPool.Sound sound = soundPool.requestSound("yolib/motor_vessel_horn_1");
		sound.volume = 0.8f;
		// Maps a screen x of 0..screenWidth to a pan of -1..1, so a boat at a quarter of the width
		// pans to -0.5.
		sound.pan = myBoat.getScreenX() / screenWidth * 2 - 1;
		sound.start();
	}
	
	public Boat getBoat() {
		return myBoat;
	}

}
