/*
 * Attaches one yacht sprite, wrapped in a Boat, to the sea channel chosen by the channel index,
 * then floats it horizontally between that channel's x bounds with a run script. The parent
 * YahtsPart supplies the channel, the speed and the finish handler. Stage model changes refresh
 * the speed and the light. startMotion relies on the Boat created in doAttachDob, so it must run
 * after attach.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.actor.ActorHorizontalRunScript;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.script.Script;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class YahtPart extends LandscapePart {
	
	public static final float IDENTITY_SCALE = 7;
	
	public static final float SYMBOL_SCALE = 2.0f;
	
	private Boat myBoat;
	
	ActorHorizontalRunScript myFloatScript;
	
	/**
	 * Reports only runs that ended on their own to the parent, so a script cancelled in doDetach
	 * never triggers the parent's finish handling.
	 */
	private Script.Callback onFloatFinish = new Script.Callback() {

		@Override
		public void onEvent(Script script) {
			if (!myFloatScript.isCancelled())
				((YahtsPart)myParent).onYahtFloatFinish(YahtPart.this);
		}
	};

	private int myChannelIndex;
	
	public YahtPart(int channelIndex) {
		myChannelIndex = channelIndex;
	}

	@Override
	protected void doAttachDob() {
		
		DisplayObjectContainer channel = ((YahtsPart)myParent).getSea().getChannels()[myChannelIndex];
		
		Sprite yaht = (Sprite)createDobForKey("Yaht");
		if (yaht != null) {
			
			myBoat = new Boat(yaht);
			channel.addChild(myBoat);
			myBoat.setScale(3.5f);
			myBoat.focalLength = Sea.FOCAL_LENGTH;
			myDob = myBoat;
			myCreatedDob = myBoat;
		}
	}

	@Override
	protected void doDetach() {
		// Clearing the reference after cancelling leaves doPlay with no script to resume.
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
	protected void doStageModelChange (YoStageModelDelta delta) {
		// A full or weather change redoes both speed and light; a light-only change just recolors
		// the boat.
		if (delta.all || delta.weather)
			update();
		else if (delta.light)
			updateLight();
	}

	public void startMotion () {
		startMotion(false);
	}

	public void startMotion (boolean randomStart) {
		float dpiScale = getDpiScale();
		ChannelInfo info = Sea.CHANNEL_INFOS[myChannelIndex];

		// Select z and reflect dob
		float z = RandomUtil.range2(info.z1, info.z2);
		myBoat.setZ(z);
		myBoat.reflectZ();
		// Speed is set before the start x is picked, because the sign of xSpeed decides the entry
		// side.
		updateSpeed();
		updateLight();
		
		// Position for float
		float x = randomStart ? RandomUtil.range2(info.x1, info.x2) : (myBoat.xSpeed > 0 ? info.x1 : info.x2); 
		myBoat.setScreenX(x * dpiScale);
		myBoat.setY(Sea.BOAT_Y * dpiScale);
		
		// Float
		ActorHorizontalRunScript script = new ActorHorizontalRunScript(myBoat);
		myFloatScript = script;
		script.left = info.x1 * dpiScale;
		script.right = info.x2 * dpiScale;
		script.onFinishCallback = onFloatFinish;
		// The new script takes the part's current play state, so a paused stage keeps the boat
		// still.
		script.setPlay(isPlay());
		script.start();
	}
	
	private void update () {
		updateSpeed();
		updateLight();
	}
	
	private void updateSpeed () {
		float dpiScale = getDpiScale();
		myBoat.setSpeedMps(((YahtsPart)myParent).findYahtSpeedMps() * dpiScale);
	}
	
	private void updateLight () {
		setDistanceColorTransform(getDob(), myBoat.getZ(), "snow");
	}

	public Boat getBoat () {
		return myBoat;
	}

}
