package yo.lib.stage.landscape.parts.horse;

/**
 * Stretch of ground a horse walks on: a line at y between two borders, in unscaled land units.
 * A side with an entrance lets the horse come in and leave there; at a closed side it turns.
 */
public class HorseWalkingArea {
	/**
	 * With both entrances closed the horse never leaves and only turns at the borders.
	 */
	public boolean leftEntrance = false;
	public boolean rightEntrance = false;
	/**
	 * Both borders are in the same unscaled land units as y.
	 */
	public float leftBorder = 0;
	public float rightBorder = 0;
	public float y = 0;
	/**
	 * For an area seen at a depth: the factor from a horse's location on it to its x on the
	 * screen (Horse.setLocationTransform). Null: the location is the screen x.
	 */
	public Float locationTransform = null;
}
