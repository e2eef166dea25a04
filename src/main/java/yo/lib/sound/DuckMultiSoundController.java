/*
 * Schedules random duck calls on the shared timer queue, kept silent in winter or naked season, in
 * rain other than light, and when tem is below 0. update sets the delay factor (10 by default, 20
 * in light rain) and starts a chain in which each queued event plays one call and queues the next.
 */
package yo.lib.sound;

import rs.lib.sound.RsSoundPool.Sound;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class DuckMultiSoundController extends MultiSoundController {
    public float sunElevation;
    public boolean isSunRising;
    public String seasonId;
    public float tem;
    public String rainIntensity;
    public float windSpeed;
    private float myDelayFactor = 1;

    public DuckMultiSoundController(UniversalSoundContext c) {
        super(c);
    }

    public void update() {
        float delayFactor = 10;

        float f = Float.NaN;
        if (!mySoundContext.isWinterOrNaked()) {
            f = delayFactor;
            if (mySoundContext.rainIntensity != null) {
                if (mySoundContext.rainIntensity == "light") {
                    f *= 2;
                } else {
                    f = Float.NaN;
                }
            }
            if (mySoundContext.tem < 0) f = Float.NaN;
        }
        myDelayFactor = f;
        if (!Float.isNaN(myDelayFactor)) scheduleSound();
    }

    final void scheduleSound() {
        long delay;
        if (Math.random() < 0.01) {
            // About 1% of gaps are stretched fourfold: at factor 10 that is up to 40 s instead of
            // up to 10 s.
            delay = (long)(4 * myDelayFactor * 1000 * Math.random());
        } else {
            delay = (long)(myDelayFactor * 1000 * Math.random());
        }
        Runnable scheduled = new Runnable() {
            @Override
            public void run() {
                // The clip id is drawn when the event fires, not when it is queued.
                int id = RandomUtil.rangeInt(1, 8);
                startSound(id);
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.insertEvent(scheduled, delay);
    }

    final void startSound(int id) {
        String name = "duck-" + StringUtil.zeroPad(id);
        String path = "yolib/" + name;
        int loop = 0;
        // Only ids 4 to 7 may repeat.
        if (id >= 4 && id <= 7) {
            loop = RandomUtil.rangeInt(1, 5) - 1;
        }
        float pan = RandomUtil.range2(-1, 1);
        float rnd = (float)(Math.random());
        // The fourth power favours quiet calls: rnd 0.5 gives (0.2 + 0.0625) * 2 = 0.525, and the
        // full range runs from 0.4 up to just under 2.4.
        float volume = (0.2f + 1 * rnd * rnd * rnd * rnd) * 0.5f * 4;
        Sound sound = myPool.requestSound(path);
        sound.loop = loop;
        sound.pan = pan;
        sound.volume = volume;
    	sound.start();
    }
}
