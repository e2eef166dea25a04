package rs.lib.display;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

/**
 * A container to place display objects in, with the x of its origin on the screen (anchorX), so a
 * child's screen x is anchorX plus its own x.
 */
public class TargetAndAnchor {
	public DisplayObjectContainer target;
	public float anchorX = 0;

	/**
	 * target must be set before the first add.
	 */
	public void add(DisplayObject dob) {
		target.addChild(dob);
	}
}
