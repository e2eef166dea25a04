/*
 * On each tick event, advances every spray's phase by the ticker's last frame delta and the
 * spray's and fir's speed factors, then sets the spray's rotation to a sine swing of that phase.
 */
package yo.lib.effects.fir;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

class FirTickListener implements EventListener {
	final Fir fir;

	FirTickListener(Fir fir) {
		this.fir = fir;
	}

	@Override
	public void onEvent(Event e) {
		float dt = fir.myTicker.lastDeltaMs;
		int count = fir.mySprays.size();
		for (int i = 0; i < count; i++) {
			FirSpray spray = (FirSpray) fir.mySprays.get(i);
			// Each tick the phase gains speed × speedFactor × dt × 0.2 degrees, turned into
			// radians by π/180 and divided by D.slowFactor; e.g. speed 1, factor 1, dt 16 ms gives
			// 3.2°, about 0.056 rad, when D.slowFactor is 1.
			spray.phase = (float) (spray.speed * fir.mySpeedFactor * dt * 0.2D * 3.141592653589793D / 180.0D / D.slowFactor) + spray.phase;
			float a = (float) (Math.sin(spray.phase) * spray.amplitude * fir.myAmplitudeFactor);
			spray.setRotation(a);
		}
	}
}
