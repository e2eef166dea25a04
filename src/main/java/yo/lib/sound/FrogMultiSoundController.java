/*
 * Schedules random frog calls on the shared timer queue, kept silent in winter or naked season, in
 * rain other than light, and when tem is below 0. update starts from a delay factor of 10, scales
 * it near the horizon while the sun is not rising, doubles it in light rain, and starts a chain in
 * which each event plays one clip and queues the next.
 */
package yo.lib.sound;

import rs.lib.sound.RsSoundPool.Sound;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class FrogMultiSoundController extends MultiSoundController {
    private float myDelayFactor = 1;

    public FrogMultiSoundController(UniversalSoundContext c) {
        super(c);
    }

    public void update() {
        float delayFactor = 10;

        float f = Float.NaN;
        UniversalSoundContext c = mySoundContext;
        if (!c.isWinterOrNaked()) {
            f = delayFactor;
            // Scaling applies only for elevations from -1 up to 1: below 0 it passes the range
            // -1..0 with 1..0.1 to MathUtil.linearReflection, and from 0 it passes 0..1 with
            // 0.1..1.
            if (!Float.isNaN(c.sunElevation) && !c.isSunRising) {
                if (c.sunElevation < 0) {
                    f *= MathUtil.linearReflection(c.sunElevation, -1, 0, 1, 0.1f);
                } else if (c.sunElevation < 1) {
                    f *= MathUtil.linearReflection(c.sunElevation, 0, 1, 0.1f, 1);
                }
            }
            if (c.rainIntensity != null) {
                if (c.rainIntensity == "light") {
                    f *= 2;
                } else {
                    f = Float.NaN;
                }
            }
            if (c.tem < 0) f = Float.NaN;
        }
        myDelayFactor = f;
        if (!Float.isNaN(myDelayFactor)) scheduleSound();
    }

    final void scheduleSound() {
        long delay;
        // About 3% of gaps are four times longer, e.g. up to 40 s instead of 10 s at factor 10.
        if (Math.random() < 0.03) {
            delay = (long)(4 * myDelayFactor * 1000 * Math.random());
        } else {
            delay = (long)(myDelayFactor * 1000 * Math.random());
        }
        final String name = "frog-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 12));
        Runnable scheduled = new Runnable() {
            @Override
            public void run() {
                startSound(name);
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.insertEvent(scheduled, delay);
    }

    final void startSound(String name) {
        String path = "yolib/" + name;
        int loop = 0;
        float pan = RandomUtil.range2(-1, 1);
        float rnd = (float)(Math.random());
        // Volume runs from 0.16 up to just under 0.96, skewed toward the quiet end by the fourth
        // power.
        float volume = (0.2f + 1 * rnd * rnd * rnd * rnd) * 0.2f * 4;
        Sound sound = myPool.requestSound(path);
        sound.loop = loop;
        sound.pan = pan;
        sound.volume = volume;
    	sound.start();
    }
}
