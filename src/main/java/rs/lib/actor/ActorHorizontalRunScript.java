package rs.lib.actor;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.script.TimerScript;
import rs.lib.sound.RsGaplessLoop;

/**
 * Moves an actor along x at its xSpeed (pixels per second) until it has wholly passed the far
 * edge of [left, right] (screen x) in its direction of travel, then finishes.
 *
 * With a soundLoop, the loop runs while the script runs: its pan follows the actor's screen x
 * across soundScreenWidth (-1 at 0, 1 at the width), and its volume is volumeFactor inside
 * 0..soundScreenWidth and falls linearly to 0 over soundFadeDistance beyond either side.
 */
public class ActorHorizontalRunScript extends TimerScript {
	public float left = 0;
	public float right = 0;

	public RsGaplessLoop soundLoop;
	public float soundScreenWidth = 0;
	public float soundFadeDistance = 0;
	public float volumeFactor = 1;

	protected Actor2d myActor;
	private long myLastMs;

	public ActorHorizontalRunScript(Actor2d actor) {
		super(1000 / 30);
		myActor = actor;
	}

	public Actor2d getActor() {
		return myActor;
	}

	@Override
	protected void doStart() {
		// Travel is measured from here, so the first tick does not count time spent before the
		// start.
		myLastMs = System.currentTimeMillis();
		if (soundLoop != null) {
			updateSound();
			soundLoop.setPlay(isPlay());
			soundLoop.run(true);
		}
	}

	@Override
	protected void doFinish() {
		if (soundLoop != null) soundLoop.run(false);
	}

	@Override
	protected void doPlay(boolean play) {
		// The paused time is not counted as travel.
		if (play) myLastMs = System.currentTimeMillis();
		if (soundLoop != null) soundLoop.setPlay(play);
	}

	@Override
	protected void doTick(Event event) {
		long now = System.currentTimeMillis();
		// Elapsed ms scaled by D.slowFactor and turned into seconds. For example, 33 ms with
		// D.slowFactor 1 is 0.033 s, or about 2 px at xSpeed 60.
		float dtSec = (now - myLastMs) / D.slowFactor / 1000;
		myLastMs = now;

		Actor2d actor = myActor;
		actor.setX(actor.getX() + actor.xSpeed * dtSec);

		float x = actor.getScreenX();
		float halfWidth = actor.getWidth() / 2;
		// Gone only when the whole width, half on each side of x, has crossed the edge. A zero
		// xSpeed tests the left edge.
		boolean gone = actor.xSpeed > 0 ? x - halfWidth > right : x + halfWidth < left;
		if (gone) {
			finish();
			return;
		}
		if (soundLoop != null) updateSound();
	}

	private void updateSound() {
		float x = myActor.getScreenX();
		// Distance outside 0..soundScreenWidth, negative inside. For example, width 800 and x -100
		// give 100, so a fade distance of 200 gives volume 0.5.
		float outside = Math.max(-x, x - soundScreenWidth);
		float volume = 1;
		// Without a fade distance, the sound is silent anywhere outside the screen width.
		if (outside > 0) volume = soundFadeDistance > 0 ? Math.max(0, 1 - outside / soundFadeDistance) : 0;
		// x 0 gives pan -1, half the width gives 0, and the full width gives 1.
		soundLoop.setPan(x / soundScreenWidth * 2 - 1);
		soundLoop.setVolume(volume * volumeFactor);
	}
}
