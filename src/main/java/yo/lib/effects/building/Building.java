package yo.lib.effects.building;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.building.lights.BuildingLights;

/**
 * A building body with its window lights laid over it: the lights go into the body's parent just
 * above the body, at the body's place, so window coordinates are the body's own. Without a body
 * the lights are not shown.
 */
public class Building {
	public DisplayObject dob;
	public BuildingLights lights;

	public Building(DisplayObject dob, BuildingLights lights) {
		this.dob = dob;
		this.lights = lights;
		if (dob != null && dob.parent != null) {
			DisplayObjectContainer parent = dob.parent;
			// Position and scale are copied once, so the lights share the body's coordinates but
			// do not follow a later move of the body.
			lights.setX(dob.getX());
			lights.setY(dob.getY());
			lights.setScaleX(dob.getScaleX());
			lights.setScaleY(dob.getScaleY());
			// Index + 1 puts the lights just above the body, so they draw over it.
			parent.addChildAt(lights, parent.children.indexOf(dob) + 1);
		}
	}

	public void dispose() {
		// Lights that were never placed have no parent.
		if (lights.parent != null) lights.parent.removeChild(lights);
		lights.dispose();
	}
}
