package yo.lib.landscape.airport.city;

import rs.lib.pixi.Quad;

/**
 * One car's light on the distant ramp: a small coloured quad, centred on its x, that Ramp moves
 * by dx on every tick.
 */
public class RampCarLight extends Quad {
	public boolean directionRight = true;
	/**
	 * Step per tick in pixels, negative when moving left.
	 */
	public float dx = 0;

	public RampCarLight(float width, float height) {
		setSize(width, height);
		// With the pivot at the centre, x and y place the light's middle.
		setPivotX(width / 2);
		setPivotY(height / 2);
	}
}
