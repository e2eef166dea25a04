/*
 * Blinks one garland lamp by recoloring its child sprites named "bulb" and "glow" each tick from
 * the host garland's shared time, a random start phase and the lamp's own color, combined with the
 * host's light transform.
 */
package yo.lib.effects.garland;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

public class GarlandLamp {
	public float startPhase = 0.0F;
	private Garland myHost;
	private DisplayObject myBulb;
	private DisplayObject myGlow;
	private int myColor = 16777215;
	private float[] colorTransform = CtvUtil.createVector();
	private DisplayObjectContainer myContainer;

	public GarlandLamp(Garland host, DisplayObjectContainer container, int color) {
		myHost = host;
		myContainer = container;
		myColor = color;

		myBulb = container.getChildByName("bulb");
		myGlow = container.getChildByName("glow");
		startPhase = ((float) Math.random());
	}

	public void tick() {
		// A triangle wave with a 3500 ms period: a is 1 at phase 0 and 0 at half period; e.g. time
		// 875 with startPhase 0 gives |0.5 − 1| = 0.5.
		float a = (float) Math.abs((myHost.time / 3500.0D + startPhase) % 1.0D * 2.0D - 1.0D);
		float bulbBrightness = 0.0F;
		float glowBrightness = 0.0F;
		// The lamp is dark for the lower half of the wave, then brightness rises linearly; a =
		// 0.75 gives bulb 0.5 and glow 0.3.
		if (a < 0.5D) {
			glowBrightness = 0.0F;
		} else {
			glowBrightness = 0.6F * (a - 0.5F) / (1.0F - 0.5F);
			bulbBrightness = 1.0F * (a - 0.5F) / (1.0F - 0.5F);
		}

		// One scratch vector serves both sprites, so the bulb is filled before the vector is
		// overwritten for the glow.
		float[] ctv = colorTransform;
		CtvUtil.colorTransform(ctv, myColor, bulbBrightness);
		CtvUtil.concatTransforms(ctv, myHost.colorTransform);
		CtvUtil.fill(myBulb, ctv);

		CtvUtil.colorTransform(ctv, myColor, glowBrightness);
		CtvUtil.concatTransforms(ctv, myHost.colorTransform);
		CtvUtil.fill(myGlow, ctv);
	}

	public void setScale(float value) {
		myContainer.setScaleX(value);
		myContainer.setScaleY(value);
	}
}
