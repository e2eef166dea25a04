/*
 * Plays random cow, rooster and goat sounds while the sun is above the horizon. Each played sound
 * queues the next one on the shared timer queue.
 */
package yo.lib.landscape.village;

import rs.lib.sound.RsSoundPool;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

import yo.lib.sound.MultiSoundController;
import yo.lib.sound.UniversalSoundContext;

public class VillageAnimalMultiSoundController extends MultiSoundController {
	
	public VillageAnimalMultiSoundController(UniversalSoundContext seed) {
		super(seed);
	}

	public void update() {
		// Stays NaN when the sun elevation is unknown or at or below zero, and then nothing is
		// scheduled. Otherwise linearReflection maps the elevation using the 0–8 and 10–1 ranges,
		// times 100.
		float delayFactor = Float.NaN;
		if ((!Float.isNaN(this.mySoundContext.sunElevation))
				&& (this.mySoundContext.sunElevation > 0.0F)) {
			delayFactor = 100.0F * MathUtil.linearReflection(
					this.mySoundContext.sunElevation, 0.0F, 8.0F, 10.0F, 1.0F);
		}

		this.myDelayFactor = delayFactor;
		if (!Float.isNaN(this.myDelayFactor))
			scheduleSound();
	}

	final void scheduleSound() {
		// Random from 0 to twice the factor, in seconds. A factor of 500 with a random value of
		// 0.5 gives 500000 ms.
		long delay = (long) (1000.0F * this.myDelayFactor * Math.random() * 2.0D);

		String name = "";
		float x = (float) Math.random();
		// Chooses a moo with 50% chance, a rooster with 40%, and the goat with 10%. Moo and
		// rooster get a numbered variant.
		if (x < 0.5D) {
			name = "moo-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 4));
		} else if (x < 0.9D) {
			name = "rooster-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 3));
		} else if (x < 1.0F) {
			name = "goat";
		}

		final String path = "yolib/" + name;
		this.mySoundContext.timerQueue.insertEvent(new Runnable() {
			public void run() {
				float pan = RandomUtil.range2(-1.0F, 1.0F);
				// The volume comes out between 0.2 and 1.0, and pan is random across both sides.
				float volume = (float) (Math.random() * 0.2D + 0.05D) * 4.0F;
				RsSoundPool.Sound sound = VillageAnimalMultiSoundController.this.myPool
						.requestSound(path);
				sound.loop = 0;
				sound.pan = pan;
				sound.volume = volume;
				sound.start();

				// Chains the next sound. It reads myDelayFactor when run, so the latest update's
				// factor applies.
				VillageAnimalMultiSoundController.this.scheduleSound();
			}
		}, delay);
	}

	private float myDelayFactor = 1.0F;
}
