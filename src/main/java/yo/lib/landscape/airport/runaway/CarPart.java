/*
 * Runs one car actor carrying a rotating beacon across the runway. doAttachDob builds the actor
 * from the "Car" symbol, mounts the beacon on it and tints both. startMotion, called by CarsPart,
 * runs a horizontal run script from 0 to the land width. When that script finishes without being
 * cancelled, the car reports back through CarsPart.onCarRunFinish, which disposes it.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.actor.Actor2d;
import rs.lib.actor.ActorHorizontalRunScript;
import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.script.Script;

import yo.lib.effects.beaconLight.BeaconLight;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class CarPart extends LandscapePart {
	public final static float SYMBOL_SCALE = 1.0f;
	private Actor2d myActor;
	Script myScript;
	private BeaconLight myBeaconLight;
	
	protected void doAttachDob() 
	{
		DisplayObject symbolDob = createDobForKey("Car");
		// Without a "Car" symbol no actor is made and getActor returns null; CarsPart.randomSpawn
		// checks for this and removes the part.
		if(symbolDob != null)
		{
			myActor = new Actor2d(symbolDob);
			myDob = myActor;
			// The actor serves as both the part's display object and the one it created.
			myCreatedDob = myActor;
			myParent.getContentDob().addChild(myActor);
			
			Sprite lampSprite = (Sprite)createDobForKey("BeaconLight_Lamp");
			Sprite raySprite = (Sprite)createDobForKey("BeaconLight_Ray");
			raySprite.filtering = 1;
			BeaconLight beaconLight = new BeaconLight(lampSprite, raySprite);
			myActor.addChild(beaconLight);
			beaconLight.name = "beaconLight_mc";
			beaconLight.setDpiScale(getDpiScale());
			// With floatScale 4/3 the ray length is 80 * 4/3 ≈ 106.7 and the lamp sits 14 * 4/3 ≈
			// 18.7 units above the origin at DPI 1.
			float floatScale = 4 / 3f;
			beaconLight.setRayLength(80 * SYMBOL_SCALE * floatScale);
			beaconLight.setAngleDelta(20 * SYMBOL_SCALE);
			myBeaconLight = beaconLight;
			beaconLight.setY(-14 * getDpiScale() * floatScale);
			beaconLight.setScaleX(0.7f * SYMBOL_SCALE * floatScale);
			beaconLight.setScaleY(0.7f * SYMBOL_SCALE * floatScale);
			beaconLight.setPlay(isPlay());
			updateLight();
		}
		
	}

	protected void doDetach() 
	{
		if(myScript != null)
		{
			myScript.cancel();
			myScript = null;
		}
		if(myBeaconLight != null) myBeaconLight.dispose();
	}

	protected void doPlay(boolean value) 
	{
		if(myScript != null) myScript.setPlay(value);
		// Unlike myScript, the beacon is not null-checked here, so play changes assume doAttachDob
		// built the actor.
		myBeaconLight.setPlay(value);
	}

	protected void doStageModelChange(YoStageModelDelta delta) 
	{
		if(delta.all || delta.light) updateLight();
	}

	private void updateLight()
	{
		setDistanceColorTransform(myActor.getContent(), 200);
		
		/*
		 * beacon
		 */
		float[] beaconCTV = myBeaconLight.ctv;
		// The beacon colour is a fixed tint combined with the stage's light transform at distance
		// 100, held in the thread stage's shared scratch array v2; ctvUpdated then applies the
		// changed array.
		CtvUtil.colorTransform(beaconCTV, 0xffb834);
		float[] ambientTransform = Stage.getThreadInstance().v2;
		stageModel.findColorTransform(ambientTransform, 100, "light");
		CtvUtil.concatTransforms(beaconCTV, ambientTransform);
		myBeaconLight.ctvUpdated();
	}
	
	private Script.Callback onRunFinish = new Script.Callback() {
		public void onEvent(Script s)
		{
			// Cancelled runs are ignored, so the cancel calls in doDetach and startMotion never
			// make the parent dispose this car.
			if(!myScript.isCancelled()) ((CarsPart)myParent).onCarRunFinish(CarPart.this);
		}
	};
	
	public void startMotion()
	{
		// Only one run script is kept; starting a new run cancels the old one first.
		if(myScript != null) myScript.cancel();
		ActorHorizontalRunScript script = new ActorHorizontalRunScript(myActor);
		script.left = 0;
		script.right = myLandscape.getLand().getWidth();
		myScript = script;
		script.setPlay(isPlay());
		script.onFinishCallback = onRunFinish;
		script.start();
	}
	
	public Actor2d getActor()
	{
		return myActor;
	}
}
