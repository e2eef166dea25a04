/*
 * Draws the beacon part, whose spotlight exists only while the stage light is dark for humans.
 * update runs on attach and on full or light model changes: it creates or disposes the spotlight
 * to match the darkness, then recolors the body and the spotlight. The spotlight is a sibling
 * added to the beacon dob's parent, so each removal goes through that parent, and its position is
 * re-derived from the dob whenever parallax is reflected.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

import yo.lib.effects.beaconLight.BeaconLight;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Beacon extends LandscapePart {

	private static final float SPOTLIGHT_OFFSET_X = 3;
	private static final float SPOTLIGHT_OFFSET_Y = 5;
	
	private BeaconLight mySpotlight;

	public Beacon() {
		super("beacon_mc");
	}
	

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doDetach() {
		// The spotlight lives in the parent container, not in this part's dob, so it has to be
		// removed from there explicitly.
		if (mySpotlight != null) {
			mySpotlight.dispose();
			getDob().parent.removeChild(mySpotlight);
			mySpotlight = null;
		}
	}

	@Override
	protected void doPlay(boolean play) {
		if (mySpotlight != null) mySpotlight.setPlay(isPlay());
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) {
			update();
		}
	}

	@Override
	protected void doReflectParallax() {
		super.doReflectParallax();
		
		layoutSpotlight();
	}

	private void update() {
		updateSpotlightLife();
		updateLight();
	}

	private void updateSpotlightLife() {
		boolean needsSpotlight = stageModel.light.isDarkForHuman();
		
		// Parsed as (mySpotlight != null) != needsSpotlight, so it acts only when the spotlight's
		// existence disagrees with the darkness, and repeated calls in the same state do nothing.
		if (mySpotlight != null != needsSpotlight) {
			if (!needsSpotlight) {
				mySpotlight.dispose();
				getDob().parent.removeChild(mySpotlight);
				mySpotlight = null;
			} else {
				mySpotlight = createSpotlight();
				layoutSpotlight();
				mySpotlight.setPlay(isPlay());
			}
		}
	}

	private BeaconLight createSpotlight() {
		DisplayObjectContainer parent = getDob().parent;
		
		Sprite lamp = (Sprite)createDobForKey("BeaconLight_Lamp");
		Sprite ray = (Sprite)createDobForKey("BeaconLight_Ray");
		ray.filtering = 1;
		
		BeaconLight result = new BeaconLight(lamp, ray);
		parent.addChild(result);
		result.setDpiScale(getDpiScale());
		result.setRayLength(600);
		// Each new spotlight starts at a random angle in [0, 360).
		result.setAngle((float)(Math.random() * 360));
		result.setScaleX(0.4f);
		result.setScaleY(0.4f);
		
		return result;
	}

	private void updateLight() {
		// body
		DisplayObjectContainer contentDob = getContentDob();
		DisplayObject body = contentDob.getChildByName("body_mc");
		// The body is tinted for the farthest steep distance (1500), while the spotlight below
		// uses the nearest one (600).
		float distance = Sea.STEEP_DISTANCE[2];
		setDistanceColorTransform(body, distance);
		
		// beacon
		if (mySpotlight != null) {
			float[] ctv = mySpotlight.ctv;
			
			distance = Sea.STEEP_DISTANCE[0];
			stageModel.findColorTransform(ctv, distance, "light");
			mySpotlight.ctvUpdated();
		}
	}

	private void layoutSpotlight() {
		if (mySpotlight != null) {
			// Offsets are in unscaled units, so at dpi scale 2 the spotlight sits 6 right of and
			// 10 below the dob's origin.
			mySpotlight.setX(getDob().getX() + SPOTLIGHT_OFFSET_X * getDpiScale());
			mySpotlight.setY(getDob().getY() + SPOTLIGHT_OFFSET_Y * getDpiScale());
		}
	}
	
}
