package yo.lib.landscape.airport.runaway;

import rs.lib.actor.ActorHorizontalRunScript;

/**
 * Base of the take-off and landing scripts: a run script of the plane's actor that also knows
 * the plane part (for its landscape, sound and DPI scale) and keeps the time of the last tick.
 */
public class PlaneScript extends ActorHorizontalRunScript {
	protected PlanePart myPlane;
	protected long myLastTimer;

	public PlaneScript(PlanePart plane) {
		// The base script runs the plane's actor. myPlane gives access to the rest of the plane.
		super(plane.getActor());
		myPlane = plane;
	}
}
