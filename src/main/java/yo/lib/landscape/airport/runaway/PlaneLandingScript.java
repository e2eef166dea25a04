/*
 * Drives a plane actor through a landing in three states: flying in, descending and taxiing.
 * doStart moves the actor back by the distance it covers in 4 s and starts a looping landing sound
 * at zero volume. Each tick advances x by its elapsed real time divided by D.slowFactor. Flying in
 * raises the volume until the actor passes the entry edge. Descending moves the actor down by
 * ySpeed until yLand, where a tire sound plays. Taxiing lowers the nose, slows the plane and fades
 * the sound until it passes the far edge, where the script finishes. The caller sets left, right,
 * yLand and the actor's speeds before starting.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.event.Event;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.MathUtil;

public class PlaneLandingScript extends PlaneScript {
	private final static String STATE_FLY_IN = "flyIn";
	private final static String STATE_LANDING = "landing";
	private final static String STATE_TAXI = "taxi";
	private String myState = STATE_FLY_IN;
	public float left = 0;
	public float right = 100;
	public float yLand = 0;
	private float myFlyInDistance;
	private RsMediaPlayer myLandingPlayer;
	private float xTouch = Float.NaN;
	private float myLandWidth = 0;
	
	public PlaneLandingScript(PlanePart planePart)
	{
		super(planePart);
		myLandWidth = myPlane.getLandscape().getLand().getWidth();
	}
	
	protected void doStart() 
	{
		myLastTimer = System.currentTimeMillis();
		// 4000 ms of travel at xSpeed px/s; for example xSpeed 100 gives a 400 px run-up before
		// the entry edge.
		myFlyInDistance = 4000 * Math.abs(getActor().xSpeed) / 1000;
		Actor2d actor = getActor();
		actor.setX(getActor().getX() + (getActor().xSpeed > 0 ? -myFlyInDistance : myFlyInDistance));
		RsSoundManager soundManager = myPlane.getSoundManager();
		if(soundManager != null)
		{
			RsMediaPlayer player = new RsMediaPlayer(soundManager, "yolib/landing_full");
			myLandingPlayer = player;
			player.setVolume(0);
			player.setPlay(isPlay());
			player.run(true);
		}
	}

	protected void doFinish() 
	{
		if(myLandingPlayer != null)
		{
			myLandingPlayer.dispose();
			myLandingPlayer = null;
		}
	}
	
	protected void doPlay(boolean value)
	{
		super.doPlay(value);
		// Resetting the clock on resume keeps the paused time from becoming one large jump in x.
		if(value) myLastTimer = System.currentTimeMillis();
		if(myLandingPlayer != null) myLandingPlayer.setPlay(value);
	}
	
	protected void doTick(Event e) 
	{
		float floatScale = myPlane.getDpiScale();
		Actor2d actor = getActor();
		long now = System.currentTimeMillis();
		// Elapsed milliseconds divided by the slow factor, so the motion slows as the factor
		// grows.
		float ticksPassed = (float)(now - myLastTimer) / D.slowFactor;
		myLastTimer = now;
		float dx = ticksPassed * actor.xSpeed / 1000;
		actor.setX(actor.getX() + dx);
		
		float angle = 0;
		float volume = 1;
		if(myState == STATE_FLY_IN)
		{
			float distance = actor.xSpeed > 0 ? left - getActor().getX() : getActor().getX() - right;
			// For myFlyInDistance 400 and 100 px left to the edge, volume = 1 - 100/400 = 0.75.
			if(distance < myFlyInDistance) volume = 1f - distance / myFlyInDistance;
			if(distance < 0)
			{
				myState = STATE_LANDING;
			}
		}
		else if(myState == STATE_LANDING)
		{
			actor.setY(actor.getY() + ticksPassed * actor.ySpeed / 1000);
			angle = MathUtil.linearReflection(yLand - actor.getY(), 0, 400 * floatScale, 2, 10);
			// While ySpeed is below 20 * scale, the plane is kept level.
			if(actor.ySpeed < 20 * floatScale) angle = 0;
			// Touchdown needs downward speed; the actor is clamped to yLand so it never sinks
			// below the runway.
			if(actor.ySpeed > 0 && actor.getY() >= yLand)
			{
				actor.setY(yLand);
				myState = STATE_TAXI;
				onTouchDown();
			}
		}
		else if(myState == STATE_TAXI)
		{
			float distance = actor.xSpeed > 0 ? right - getActor().getX() : getActor().getX() - left;
			float stopDistance = 200 * floatScale;
			// In the last 200 * scale px before the far edge, volume falls linearly, e.g. 50 px
			// left out of 200 gives 0.25.
			if(distance < stopDistance) volume = distance / stopDistance;
			if(distance < 0)
			{
				finish();
				return;
			}
			// The first taxi tick records the touchdown x and holds a 2 degree angle; later ticks
			// derive the angle from the distance rolled since then.
			if(Float.isNaN(xTouch))
			{
				xTouch = actor.getX();
				angle = 2;
			}
			else
			{
				float flightDistance = Math.abs(actor.getX() - xTouch);
				angle = MathUtil.linearReflection(flightDistance, 0, 200 * floatScale, 2, 0);
			}
			// Above 150 * scale px/s speed decays by 0.9% per tick, e.g. 200 becomes 198.2.
			if(Math.abs(actor.xSpeed) > 150 * floatScale) actor.xSpeed *= 0.991f;
		}
		
		// The angle is in degrees, sign-flipped for rightward motion, and converted to radians for
		// setRotation.
		if(dx > 0) angle = -angle;
		actor.setRotation((float)(angle * Math.PI / 180));
		if(myLandingPlayer != null)
		{
			// Pan maps screen x over the land width to -1..1: 0 gives -1 and the full width gives
			// 1.
			myLandingPlayer.setPan(actor.getScreenX() / myLandWidth * 2 - 1);
			myLandingPlayer.setVolume((float)(0.12 * volume));
		}
	}

	private void onTouchDown()
	{
		RsSoundPool soundPool = myPlane.getHost().getSoundPool();
		if(soundPool != null)
		{
			RsSoundPool.Sound sound = soundPool.requestSound("yolib/tire_screech_1");
			sound.volume = 0.2f;
			sound.start();
		}
	}
}
