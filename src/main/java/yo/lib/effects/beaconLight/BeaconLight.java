/*
 * Animates a rotating beacon: each timer tick advances the angle by myAngleDelta, passes it to a
 * BeaconRay that reshapes the ray sprite, and fades the lamp by how far the beam faces forward.
 * Colour comes from the public ctv vector; callers change ctv and then call ctvUpdated. The timer
 * runs only after setPlay(true), and dispose stops it and drops the listener.
 */
package yo.lib.effects.beaconLight;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.util.Timer;

public class BeaconLight extends DisplayObjectContainer {
	public static final String LAMP_ID = "BeaconLight_Lamp";
	public static final String RAY_ID = "BeaconLight_Ray";
	private EventListener tick = new EventListener() {

		@Override
		public void onEvent(Event event) {
			float newAngle = myAngle + myAngleDelta / D.slowFactor;
			// Wraps to 0 rather than subtracting 360, so 359.5 + 1.7 gives 0, not 1.2.
			if (newAngle > 360) {
				newAngle = 0;
			}
			setAngle(newAngle);
			myLampAlpha = 0;
			// The lamp shows only while the beam faces the front half: at 60 degrees alpha is cos
			// 60 = 0.5, and from 90 to 270 it stays 0.
			if (myAngle < 90 || myAngle > 270) {
				myLampAlpha = (float) Math.cos(myAngle * Math.PI / 180);
			}
			myRayLight.setAngle(myAngle);
			
			updateLight();
			
		}
		
	};
	private Timer myTimer;
	float myAngle = 0;
	float myAngleDelta = 1.7f;
	public float[] ctv = CtvUtil.createVector();
	private Sprite myLampImage;
	private Sprite myRayImage;
	float myLampAlpha = 1;
	BeaconRay myRayLight;
	
	public BeaconLight(Sprite lampImage, Sprite rayImage) {
		
		myLampImage = lampImage;
		myRayImage = rayImage;
		myRayLight = new BeaconRay(myRayImage);
		
		addChild(rayImage);
		
		myRayLight.setAngle(myAngle);
		
		// About one tick every 33 ms, with the interval divided by D.slowFactor.
		myTimer = new Timer((long)(33.333332F / D.slowFactor));
		myTimer.onTick.add(tick);

		addChild(myRayImage);
		addChild(myLampImage);

		
	}

	public void dispose() {
		myTimer.stop();
		myTimer.onTick.remove(tick);
	}
	
	public void setPlay(boolean value) {
		if (myTimer.isRunning() != value) {
			myTimer.setPlay(value);
		}
	}
	
	public void setAngleDelta(float angleDelta) {
		myAngleDelta = angleDelta;
	}
	
	public void setAngle(float angle) {
		myAngle = angle;
		myRayLight.setAngle(myAngle);
	}
	
	public void ctvUpdated() {
		updateLight();
	}

	final void updateLight() {
		// The stage's shared vector is scratch space: the lamp gets ctv with alpha scaled by
		// myLampAlpha, while the ray gets ctv unchanged.
		float[] a = Stage.getThreadInstance().v;
		CtvUtil.alphaMultiply(ctv, myLampAlpha, false, a);
		
		myLampImage.setColorTransform(a);
		myRayImage.setColorTransform(ctv);
	}
	

	public void setRayLength(float rayLength) {
		myRayLight.setRayLength(rayLength);
	}

	public void setRayNearHeight(float rayNearHeight) {
		myRayLight.setRayNearHeight(rayNearHeight);
	}

	public void setRayFarHeight(float rayFarHeight) {
		myRayLight.setRayFarHeight(rayFarHeight);
	}

	public void setDpiScale(float dpiScale) {
		myRayLight.dpiScale = dpiScale;
	}
	
}
