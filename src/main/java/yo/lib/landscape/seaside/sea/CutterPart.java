/*
 * Drives one cutter boat across a sea channel chosen by index at construction. doAttachDob builds
 * the Boat from the Cutter symbol inside that channel's container, and when the symbol is missing
 * no dob is set and CuttersPart drops the part. startMotion places the boat at a random depth
 * within the channel and gives it a random speed and direction. It then starts a horizontal run
 * script that also carries the motor sound loop, and when the run finishes the parent disposes the
 * cutter.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.actor.ActorHorizontalRunScript;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.script.Script;
import rs.lib.script.Script.Callback;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class CutterPart extends LandscapePart {

	public static final float IDENTITY_SCALE = 7f;
	public static final float SYMBOL_SCALE = 2;
	private Boat myBoat;
	private int myChannelIndex;
	private RsGaplessLoop myMotorSoundLoop;
	Script myFloatScript;
	
	private Callback onFloatFinish = new Callback() {
		@Override
		public void onEvent(Script script) {
			((CuttersPart)myParent).onCutterFloatFinish(CutterPart.this);
		}
	};
	
	public CutterPart(int channelIndex) {
		myChannelIndex = channelIndex;
	}
	
	@Override
	protected void doInit() {
		if (getSoundManager() != null) {
			myMotorSoundLoop = new RsGaplessLoop(getSoundManager(), "yolib/cutter_loop_short_1.ogg");
		}
	}
	
	@Override
	protected void doDispose() {
		if (myMotorSoundLoop != null) {
			myMotorSoundLoop.dispose();
			myMotorSoundLoop = null;
		}
	}
	
	@Override
	protected void doAttachDob() {
		DisplayObjectContainer channelDob = ((CuttersPart) myParent).getSea().getChannels()[myChannelIndex];
		
		Sprite dob = (Sprite) createDobForKey("Cutter");
		if (dob != null) {
			myBoat = new Boat(dob);
			myBoat.setScale(3.5f);
			myBoat.focalLength = Sea.FOCAL_LENGTH;
			channelDob.addChild(myBoat);
			myCreatedDob = myBoat;
			myDob = myBoat;
		}
		
	}

	public void startMotion() {
		startMotion(false);
	}
	
	/**
	 * Needs the dob from doAttachDob, since myBoat is used at once. With random true the boat
	 * starts anywhere on its path; otherwise it starts at the edge it moves away from.
	 */
	public void startMotion(boolean random) {
		float dpiScale = getDpiScale();
		ChannelInfo info = Sea.CHANNEL_INFOS[myChannelIndex];
		
		float z = RandomUtil.range2(info.z1, info.z2);
		myBoat.setZ(z);
		myBoat.reflectZ();
		myBoat.setSpeedMps(randomizeSpeedMps() * dpiScale);
		updateLight();
		myBoat.setY(Sea.BOAT_Y * dpiScale);
		ActorHorizontalRunScript script = new ActorHorizontalRunScript(myBoat);
		myFloatScript = script;
		
		// The run bounds reach 100 units (times dpi) past each channel edge, and the sound fades
		// over the same distance, so the boat enters and leaves beyond the channel limits.
		float extraDistance = 100 * dpiScale;
		script.setPlay(isPlay());
		script.left = info.x1 * dpiScale - extraDistance;
		script.right = info.x2 * dpiScale + extraDistance;

		// sound
		script.soundScreenWidth = getLandscape().getLand().getWidth();
		script.soundFadeDistance = extraDistance;
		float boatFactor = Sea.CHANNEL_INFOS[0].z1;
		// Volume falls with the square of depth relative to channel 0's z1, and 0.25f * 4f is 1,
		// so a boat at twice that depth gets a factor of 0.25.
		script.volumeFactor = boatFactor * boatFactor / (z * z) * 0.25f * 4f;
		if (myMotorSoundLoop != null) script.soundLoop = myMotorSoundLoop;
		
		// set boat position
		float x;
		if (random) {
			x = RandomUtil.range2(script.left, script.right);
		} else {
			// A boat moving right (positive xSpeed) starts at the left bound, and any other boat
			// starts at the right bound.
			x = (myBoat.xSpeed > 0) ? script.left : script.right;
		}
		myBoat.setScreenX(x);
		
		script.onFinishCallback = onFloatFinish;
		script.start();
	}
	
	@Override
	protected void doDetach() {
		if (myFloatScript != null) {
			myFloatScript.cancel();
			myFloatScript = null;
		}
	}
	
	@Override
	protected void doPlay(boolean play) {
		if (myFloatScript != null) {
			myFloatScript.setPlay(play);
		}
	}
	
	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) {
			updateLight();
		}
	}
	
	private void updateLight() {
		float z = myBoat.getZ();
		setDistanceColorTransform(getDob(), z, "snow");
	}
	
	private float randomizeSpeedMps() {
		// The magnitude is 5 to 10 m/s, and an even chance of either sign sets the direction.
		float speedMps = RandomUtil.range2(5, 10);
		if (Math.random() < 0.5) speedMps = -speedMps;
		return speedMps;
	}
	
	public Boat getBoat() {
		return myBoat;
	}

}
