package yo.lib.animals.horse.script;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.animals.horse.Horse;

/**
 * One step of the flight: the vertical speed (m/s, up is negative) gains gravity and moves the
 * horse. Back on the ground the run is asked to stop at the next control point, and once the
 * horse stands idle the flight is over: the horse goes on standing under a script of its own.
 */
class FlyTick implements EventListener {
	private static final float GRAVITY_A = 9.8f;

	final HorseFlyScript script;

	FlyTick(HorseFlyScript script) {
		this.script = script;
	}

	@Override
	public void onEvent(Event e) {
		HorseFlyScript s = script;
		if (!s.isRunning()) return;
		Horse horse = s.getHorse();

		long now = System.currentTimeMillis();
		// Example: 40 ms between ticks with slowFactor 2 gives dt = 0.02 s.
		float dt = (now - s.myLastTimer) / 1000f / D.slowFactor;
		s.myLastTimer = now;

		s.myYSpeed += GRAVITY_A * dt;
		// A positive speed moves the horse down toward the ground. Metres become pixels through
		// PIXELS_PER_METER times bodyScale.
		float y = horse.getY() + s.myYSpeed * Horse.PIXELS_PER_METER * horse.bodyScale * dt;
		if (y < s.myGroundY) {
			horse.setY(y);
			return;
		}

		// On the ground
		horse.setY(s.myGroundY);
		s.myYSpeed = 0;
		// The stop is requested only once; later ground ticks skip this until the horse idles.
		if (s.myRun) {
			if (!s.myStopRequest) {
				s.myStopRequest = true;
				// Running is not idle; the stand-idle script that ends the stop sets it again.
				horse.setIdle(false);
			}
		} else if (!s.myStopRequest && horse.isIdle()) {
			// The flight is over and the horse goes on standing. Running a new script ends the
			// flight through the actor, so the actor never keeps a finished flight as its script.
			horse.runScript(new HorseStandIdleScript(horse));
		}
	}
}
