/*
 * Turns a beacon angle into the four corners of a ray sprite's quad, drawing the ray as a flat
 * strip seen in perspective as it swings around its lamp. Each setter stores its value and
 * rebuilds the quad at once through update.
 */
package yo.lib.effects.beaconLight;

import rs.lib.D;
import rs.lib.pixi.Sprite;

public class BeaconRay {

	private float myRayLength = 533.3334f;
	private float myRayFarHeight = 93.333336f;
	private float myRayNearHeight = 6.666667f;
	private float myAngle = 0;
	public float dpiScale = 1;
	private Sprite myImage;
	 
	public BeaconRay(Sprite image) {
		
		myImage = image;
		
	}
	
	protected void update() {
		if (myImage == null) {
			D.severe("BeaconRay, myImage missing");
			return;
		}
		
		// Only the far x (a[0]) and the far half-heights (a[3], a[4]) are used; ox and oy shift by
		// half of an 8 by 64 frame before dpiScale.
		float[] a = getVertexPositions(myAngle, myRayLength, myRayNearHeight, myRayFarHeight);

		int w = 8;
		int h = 64;
		float ox = w/2;
		float oy = h/2;
		
		myImage.setVertexPosition(0, (ox + 0) * dpiScale, (a[3] + oy) * dpiScale);
		myImage.setVertexPosition(1, (a[0] + ox) * dpiScale, (a[3] + oy)  * dpiScale);
		myImage.setVertexPosition(2, (a[0] + ox) * dpiScale, (a[4] + oy) * dpiScale);
		myImage.setVertexPosition(3, ox * dpiScale + 0, (a[4] + oy) * dpiScale);
		
	}

	public static float[] getVertexPositions(float angle, float rayLength, float rayNearHeight, float rayFarHeight) {
		
		float[] out = new float[5];

		float ex = 500f;
		float ez = 100f;
		float eo = 200f;
		
		// Angle 0 becomes -90 degrees, swinging the far end toward the viewer: with the defaults z
		// = 300 - 533.33 = -233.33, so the far half-height 46.67 grows to 46.67 * 500 / 266.67 =
		// 87.5; at angle 180, z = 833.33 and it shrinks to 17.5.
		float zRotRadians = (float) ((-angle - 90) * Math.PI / 180);
		
		float y = 0;
		// far end of the ray, rotated around the lamp
		float x = (float) (Math.cos(zRotRadians) * rayLength);
		float z = (float) (Math.sin(zRotRadians) * rayLength + ez + eo);

		// perspective projection, the near end lies at depth 0
		out[0] = x*ex/(ex + z);
		out[1] = (y + rayNearHeight/2)*ex/(ex + 0);
		out[2] = (y - rayNearHeight/2)*ex/(ex + 0);
		out[3] = (y - rayFarHeight/2)*ex/(ex + z);
		out[4] = (y + rayFarHeight/2)*ex/(z + ex);
	
		return out;
	}
	
	public void setAngle(float angle) {
		myAngle = angle;
		update();
	}
	
	public void setRayLength(float rayLength) {
		myRayLength = rayLength;
		update();
	}

	public void setRayNearHeight(float rayNearHeight) {
		myRayNearHeight = rayNearHeight;
		update();
	}
	
	public void setRayFarHeight(float rayFarHeight) {
		myRayFarHeight = rayFarHeight;
		update();
	}
	
}
