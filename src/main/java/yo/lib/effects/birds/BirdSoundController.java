package yo.lib.effects.birds;

import rs.lib.sound.RsSoundPool;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

/**
 * Lets a crow or seagull call now and then while it flies, through its nest's sound pool. The call
 * is panned by the bird's x in the nest and is louder the nearer the bird is. Other bird types are
 * silent.
 */
public class BirdSoundController {
	private static final int CROW_SOUND_COUNT = 4;
	private static final int SEAGULL_SOUND_COUNT = 4;

	private Bird myBird;
	/**
	 * -1 means idle: tick() does nothing until start() schedules a call.
	 */
	private long myDelayMs = -1;

	public BirdSoundController(Bird bird) {
		myBird = bird;
	}

	public void dispose() {
		myDelayMs = -1;
		myBird = null;
	}

	/**
	 * A new flight schedules the next call within 15 s.
	 */
	public void start() {
		myDelayMs = (long)(15000 * Math.random());
	}

	public void tick(long deltaMs) {
		if (myDelayMs < 0) return;
		myDelayMs -= deltaMs;
		// A delay at or below zero fires. Any overshoot is dropped rather than carried into the
		// next delay.
		if (myDelayMs > 0) return;
		// The next call comes 5 to 25 s later.
		myDelayMs = 5000 + (long)(20000 * Math.random());
		call();
	}

	private void call() {
		String name;
		if (Bird.TYPE_CROW.equals(myBird.type)) {
			name = "crow-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, CROW_SOUND_COUNT));
		}
		else if (Bird.TYPE_SEAGULL.equals(myBird.type)) {
			name = "seagull-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, SEAGULL_SOUND_COUNT));
		}
		else {
			return;
		}
		BirdHost nest = myBird.getNest();
		v3d p = myBird.getPosition();
		// Maps x from 0..width to -1..1, so width 800 and x 200 give -0.5. A width of zero gives
		// centre.
		float pan = nest.getWidth() == 0 ? 0 : p.x / nest.getWidth() * 2 - 1;
		pan = Math.max(-1, Math.min(1, pan));
		float depth = Math.max(0, Math.min(1, p.z / nest.skyZdepth));
		RsSoundPool.Sound sound = nest.getSoundPool().requestSound("yolib/" + name);
		sound.pan = pan;
		// The volume runs from 0.1 at depth 0 to 0.5 at depth 1.
		sound.volume = 0.1f + 0.4f * depth;
		sound.start();
	}
}
