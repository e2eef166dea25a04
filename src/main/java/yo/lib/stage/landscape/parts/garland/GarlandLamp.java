/*
 * Animates one garland lamp by pulsing the tint of its bulb and glow children. The pulse is timed
 * by the host Garland's clock and combined with the host's color transform.
 */
package yo.lib.stage.landscape.parts.garland;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.garland.Garland;

public class GarlandLamp {
	
	public float startPhase = 0.f;
	private float[] colorTransform = CtvUtil.createVector();
	
	private DisplayObjectContainer myContainer; 
	private Garland myHost;
	private float myPhase = 0;
	private DisplayObject myBulb;
	private DisplayObject myGlow;

	private int myColor = 0xffffff;
	
	public GarlandLamp(Garland host, DisplayObjectContainer container, int color) {

		myHost = host;
		myContainer = container;
		myColor = color;
		myBulb = container.getChildByName("bulb");
		myGlow = container.getChildByName("glow");
		// A random start in [0,1) offsets each lamp, so lamps pulse out of step.
		startPhase = (float)Math.random();
	}
	
	public void tick() {
		
		float phase = (myHost.time / 3500f + startPhase) % 1;
		// glow falls from 1 to 0 and back over each 3500-unit period of host time. Below the 0.5
		// gap the lamp is dark; above it, k rises linearly. For example, phase 0.9 gives glow 0.8
		// and k 0.6, so the glow factor is 0.36 and the bulb factor 0.6.
		float glow = Math.abs(2*phase - 1);
		
		float gap = 0.5f;
		float minGlow = 0;
		float maxGlow = 0.6f;
		float minBulb = 0;
		float maxBulb = 1.f;
		
		float gFactor = 0;
		float bFactor = 0;
		
		if (glow < gap) {
			gFactor = 0;
			bFactor = 0; 
		}
		else {
			float k = (glow - gap) /(1 - gap);
			gFactor = minGlow + (maxGlow - minGlow) * k;
			bFactor = minBulb + (maxBulb - minBulb) * k; 
		}
		// One vector serves both children: it is filled into the bulb before being recomputed for
		// the glow, so that order must hold.
		float[] ctv = colorTransform;
		
		CtvUtil.colorTransform(ctv, myColor, bFactor);
		CtvUtil.concatTransforms(ctv, myHost.colorTransform);
		
		CtvUtil.fill(myBulb, ctv);

		CtvUtil.colorTransform(ctv, myColor, gFactor);
		CtvUtil.concatTransforms(ctv, myHost.colorTransform);
		CtvUtil.fill(myGlow, ctv);
	}
	
	public void setScale(float value) {
		myContainer.setScaleX(value);
		myContainer.setScaleY(value);
	}
	
}
