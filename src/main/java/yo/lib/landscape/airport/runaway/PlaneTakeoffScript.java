/*
 * Moves one plane across the land and lifts it off: doStart places it beyond one land edge and
 * starts a looping jet sound, then each doTick advances it by speed times elapsed time. The plane
 * speeds up while between left and right, switches from running to flying once it passes
 * myTakeoffRadius, then climbs, tilts its nose up and finishes past the far edge. Pan and volume
 * follow its position on every tick. doFinish releases the sound loop.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.event.Event;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsSoundManager;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;

public class PlaneTakeoffScript extends PlaneScript {

	private final static String STATE_RUNNING = "running";
	private final static String STATE_FLYING = "flying";

	private String myState = STATE_RUNNING;

	public float left = 0;
	public float right = 100;
	public float takeoffDistance = 100;
	/**
	 * Signed distance from the land centre, measured in the direction of travel, at which running
	 * becomes flying; a negative value means takeoff before the centre.
	 */
	private float myTakeoffRadius = 0;
	private float myLandWidth;

	/**
	 * Distance beyond the land edge where the plane starts and disappears
	 */
	private float myOffscreenDistance;

	private RsGaplessLoop mySoundLoop;

	public PlaneTakeoffScript(PlanePart p) {
		super(p);

		myLandWidth = myPlane.getLandscape().getLand().getWidth();
	}

	@Override
	protected void doStart() {
		myLastTimer = System.currentTimeMillis();

		myTakeoffRadius = RandomUtil.range2(-400f, 100f);

		// The off-land margin is the distance covered in 3 seconds at the starting speed. For
		// example, xSpeed 793.3 gives 2380, which becomes the off-land margin at both ends.
		myOffscreenDistance = 3000*Math.abs(getActor().xSpeed)/1000;
		Actor2d a = getActor();
		// Moving right starts left of the land and moving left starts right of it, so the plane
		// always enters from offscreen.
		a.setX(a.xSpeed > 0 ? -myOffscreenDistance : myLandWidth+myOffscreenDistance);

		RsSoundManager sm = myPlane.getSoundManager();
		if(sm != null) {
			mySoundLoop = new RsGaplessLoop(sm, "yolib/jet1_loop.ogg");
			mySoundLoop.setPlay(isPlay());
			mySoundLoop.run(true);
		}
	}

	@Override
	protected void doFinish() {
		if(mySoundLoop != null) {
			mySoundLoop.dispose();
			mySoundLoop = null;
		}
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
		if (play) {
			// Resetting the clock on resume keeps the paused time out of the next tick's step.
			myLastTimer = System.currentTimeMillis();
		}
		if(mySoundLoop != null) {
			mySoundLoop.setPlay(play);
		}
	}
	
	@Override
	protected void doTick(Event event) {
		float yScale = myPlane.getDpiScale();
		
		Actor2d actor = getActor();

		long now = System.currentTimeMillis();
		float dtMs = (now - myLastTimer)/D.slowFactor;
		myLastTimer = now;
		
		float dtSec = (dtMs)/1000;

		float offsetX = actor.xSpeed*dtSec;
		float x = actor.getX() + offsetX;
		actor.setX(x);

		float centerOffset = actor.getX() - myLandWidth/2;
		// After this flip, a positive centerOffset always means the plane is past the centre in
		// its direction of travel, whichever way it moves.
		if(offsetX < 0) centerOffset = -centerOffset;

		float offscreen = Math.abs(centerOffset);
		float halfLandscapeWidth = myLandWidth/2;
		
		boolean onLand = x > left && x < right;
		
		if(onLand) {
	
			// Speed grows only while the plane is between left and right; for example, a 10 ms
			// tick at yScale 1 adds about 0.46 to xSpeed.
			float planeAcceleration = 45.9375f/1000 * dtMs * yScale;
			if(offsetX < 0) planeAcceleration = -planeAcceleration;
			actor.xSpeed += planeAcceleration;
		}

		if(myState == STATE_RUNNING) {
			
			if(centerOffset > myTakeoffRadius) {
				myState = STATE_FLYING;
			}
		}
		else
		if(myState == STATE_FLYING) {
			
			/* Disappear */
			if(centerOffset > myOffscreenDistance+halfLandscapeWidth) {
				// Finishes once the plane is a full myOffscreenDistance beyond the land edge, the
				// same margin it started from.
				finish();
				return;
			}
			
			
			
			float ySpeed = actor.ySpeed;
			float y = actor.getY()+dtSec*ySpeed*0.7f*yScale;
			float acceleration = -300; /* Negative gravity */
			actor.ySpeed += acceleration*dtSec*yScale;
			actor.setY(y);
			
			/*
			 * Tilting nose up while climbing
			 * */
			float startSlope = -5*yScale;
			float maxSlope = 850*yScale;									
			// The distance travelled past the takeoff point, with the slope bounds and 0 and 5.25,
			// goes to MathUtil.linearReflection; the result is treated as degrees and negated for
			// rightward flight.
			float rotate = MathUtil.linearReflection(centerOffset-myTakeoffRadius, startSlope, 
					maxSlope, 0, 5.25f);

			if(offsetX > 0) rotate = -rotate;
			
			float rotateRad = (float)(rotate*Math.PI/180);
			actor.setRotation(rotateRad);
		}

		RsGaplessLoop sl = mySoundLoop;
		if(sl != null) {
			// Pan runs from -1 at x = 0 to 1 at x = land width. Volume is 1 over the land and
			// fades linearly beyond the edge; with a margin of 2380, a plane 1190 past the edge
			// gets 0.5, which is scaled to 0.4.
			float pan = actor.getX() / myLandWidth*2 - 1;
			float volume = offscreen > halfLandscapeWidth ? (1 - ((offscreen - halfLandscapeWidth)/myOffscreenDistance)) : 1;
			volume *= 0.8f;
			sl.setPan(pan);
			sl.setVolume(volume);
		}
	}

}
