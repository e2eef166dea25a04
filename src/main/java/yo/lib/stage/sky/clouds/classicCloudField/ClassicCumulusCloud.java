/*
 * One cloud: an atlas sprite wrapped in a display object, sized by its host from a pseudo-depth
 * and optionally carrying an attached amelie cloud. Dispose releases that attachment when present.
 */
package yo.lib.stage.sky.clouds.classicCloudField;

import rs.lib.display.RsDisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;

public class ClassicCumulusCloud extends RsDisplayObject {

	public Sprite image;

	private float myZ;
	private ClassicCloudField myHost;
	private AmelieCloud myAmelieCloud;

	public ClassicCumulusCloud(ClassicCloudField host, Texture texture) {

		image = new Sprite(texture);
		addChild(image);
		myHost = host;
	}
	
	public void dispose() {
		if (null != this.myAmelieCloud)
			this.myAmelieCloud.dispose();
	}
	
	public void setPseudoZ(float value) {
		// Scale comes from the host's current identity value, so a later coupleScaleAndZ does not
		// resize clouds already placed.
		float scale = myHost.getScaleForZ(value);
		setScaleX(scale);
		setScaleY(scale);
		myZ = value;
	}

	public float getPseudoZ() {
		return myZ;
	}


	public float getSpeed() {
		// Signed horizontal speed per second at this depth, the same product tickCloud applies.
		return myHost.getScaleForZ(myZ) * myHost.getSpeed();
	}

	public void setAmelieCloud(AmelieCloud value) {
		myAmelieCloud = value;
	}
	
	public AmelieCloud getAmelieCloud() {
		return myAmelieCloud;
	}

	public float getWidth() {
		// Scaled size, used by placement, area totals and edge wrapping.
		return image.getWidth() * this.getScaleX();
	}
	
	public float getHeight() {
		return image.getHeight() * this.getScaleX();
	}

	public ClassicCloudField getHost() {
		return myHost;
	}
}
