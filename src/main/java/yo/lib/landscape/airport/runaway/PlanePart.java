/*
 * Builds and lights one plane actor from the sprite tree of the PlanesPart two levels up.
 * doAttachDob creates the symbol, sizes the actor by its body and listens for flips. updateLight
 * tints the body by distance and shows the top, tail, cabin and wing lights only when dark. The
 * wing light's colour depends on flip direction, so each flip recomputes the lighting. A flash
 * timer blinks the top light only while the part plays and it is dark. Motion comes from scripts
 * passed to runScript, one at a time.
 */
package yo.lib.landscape.airport.runaway;

import org.json.JSONException;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.script.Script;
import rs.lib.texture.SpriteTree;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class PlanePart extends LandscapePart {
	Actor2d myActor;
	private String mySymbolId;
	private Script myScript;
	Timer myFlashTimer;
	
	public PlanePart(String symbolId)
	{
		mySymbolId = symbolId;
		// A 1 ms first delay makes the first flash almost immediate; each tick then sets the next
		// delay.
		myFlashTimer = new Timer(1);
	}

	protected void doAttach()
	{
		myFlashTimer.onTick.add(tickFlash);
	}
	
	protected void doDetach() 
	{
		if(myScript != null)
		{
			myScript.cancel();
			myScript = null;
		}
		myFlashTimer.onTick.remove(tickFlash);
		myFlashTimer.stop();
	}
	
	
	protected void doAttachDob() 
	{
		SpriteTree spriteTree = ((PlanesPart)myParent.getParent()).getSpriteTree();
		// Precondition: the grandparent PlanesPart must have loaded its sprite tree before planes
		// attach.
		if(spriteTree == null) throw new RuntimeException("PlanePart exists while planes sprite-tree is not loaded yet");
		DisplayObjectContainer symbol = null;
		try {
			symbol = (DisplayObjectContainer)spriteTree.buildDobForKey(mySymbolId);
		} catch (JSONException e) {
			D.severe("PlanePart.doAttachDob() failed to create dob, symbolId=" + mySymbolId);
			// On failure myActor stays null; updateLight and tickFlash check for this and do
			// nothing.
			return;
		}
		myActor = new Actor2d(symbol);
		// Lets code holding the actor reach this part.
		myActor.data = this;
		
		DisplayObject light = symbol.getChildByName("topLight_mc");
		// updateLight at the end of this method sets this visibility again from darkness.
		light.setVisible(!light.isVisible());
		myDob = myActor;
		
		Sprite body = (Sprite)symbol.getChildByName("body_mc");
		// The actor's width comes from the body sprite alone, not from the whole symbol with its
		// lights.
		myActor.setWidth(body.getWidth());

		myParent.getContentDob().addChild(myActor);
		// The wing light colour depends on isFlipX, so each flip re-runs updateLight.
		myActor.onFlipX.add(onFlipX);
		
		updateLight();
	}

	protected void doDetachDob() 
	{
		myDob.parent.removeChild(myDob);
	}
	
	protected void doPlay(boolean value) 
	{
		if(myScript != null) myScript.setPlay(value);
		validateFlashTimer();
	}
	
	private void validateFlashTimer()
	{
		boolean play = isPlay();
		boolean isDark = stageModel.light.isDarkForHuman();
		// Flashing runs only when both playing and dark.
		play = play && isDark;
		myFlashTimer.setPlay(play);
	}
	
	protected void doStageModelChange(YoStageModelDelta delta)
	{
		if(delta.all || delta.light) updateLight();
	}

	final void updateLight()
	{
		if(myActor == null) return;
		validateFlashTimer();
		
		DisplayObjectContainer symbol = (DisplayObjectContainer)myActor.getContent();
		DisplayObject body = symbol.getChildByName("body_mc");
		DisplayObject topLight = symbol.getChildByName("topLight_mc"); 
		DisplayObject tailLight = symbol.getChildByName("tailSpot_mc");
		DisplayObject cabinLight = symbol.getChildByName("cabinLight_mc");
		DisplayObject wingLight = symbol.getChildByName("closeWingLight_mc");
		
		boolean isDark = stageModel.light.isDarkForHuman();
		
		float distance = 200; 
		setDistanceColorTransform(body, distance);
		// The thread stage's shared array v2 receives the light transform at distance 200, used
		// for the top and wing lights.
		float[] ambientTransform = Stage.getThreadInstance().v2;
		stageModel.findColorTransform(ambientTransform, distance, "light");
		
		if(topLight != null)
		{
			topLight.setVisible(isDark);
			if(isDark) CtvUtil.fill(topLight, ambientTransform);
		}
		if(tailLight != null)
		{
			tailLight.setVisible(isDark);
			DisplayObject lightMc = ((DisplayObjectContainer)tailLight).getChildByName("light_mc");
			DisplayObject maskMc = ((DisplayObjectContainer)tailLight).getChildByName("mask_mc");
			// Only the tail-spot container follows darkness; its light and mask children are
			// always hidden.
			lightMc.setVisible(false);
			maskMc.setVisible(false);
		}
		if(cabinLight != null)
		{
			cabinLight.setVisible(isDark);
			if(isDark) setDistanceColorTransform(cabinLight, distance, "light");
		}
		wingLight.setVisible(isDark);
		{
			// One fixed colour is used when flipped and another when not, each combined with the
			// ambient transform before filling the wing light.
			int flipColor = getActor().isFlipX() ? 0xFF0000 : 0x00FF00;
			float[] closeWingColor = new float[ambientTransform.length];
			CtvUtil.colorTransform(closeWingColor, flipColor);
			CtvUtil.concatTransforms(closeWingColor, ambientTransform);
			CtvUtil.fill(wingLight, closeWingColor);
		}
	}

	private EventListener onFlipX = new EventListener() {
		public void onEvent(Event e) 
		{
			updateLight();
		}
	};
	
	private EventListener tickFlash = new EventListener() {
		public void onEvent(Event e)
		{
			if(myActor != null)
			{
				DisplayObjectContainer symbol = (DisplayObjectContainer)myActor.getContent();
				DisplayObject topLight = symbol.getChildByName("topLight_mc");
				topLight.setVisible(!topLight.isVisible());
				// The light stays on for 50 ms and off for 1000 ms, both scaled by the slow
				// factor, and the timer is re-armed after each toggle.
				myFlashTimer.setDelay((long)((topLight.isVisible() ? 50 : 1000) * D.slowFactor));
				myFlashTimer.reset();
				myFlashTimer.start();
			}
		}
	};

	public void runScript(Script script)
	{
		// Cancelling the old script keeps a single script moving the actor.
		if(myScript != null) myScript.cancel();
		myScript = script;
		script.setPlay(isPlay());
		script.start();
	}
	
	public Actor2d getActor() {
		return myActor;
	}

	public boolean isSmall()
	{
		// Only the symbol id "Boing1" counts as small.
		return RsUtil.equal(mySymbolId, "Boing1");
	}
	
	public PlanesPart getHost()
	{
		// The host is the grandparent part, as in doAttachDob.
		return (PlanesPart)myParent.getParent();
	}
}
