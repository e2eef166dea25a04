/*
 * Schedules random dog barks on the shared timer queue, with gaps set by update from this
 * controller's own sunElevation and msGmt fields rather than the context. Each queued event plays
 * one clip and queues the next.
 */
package yo.lib.sound;

import rs.lib.sound.RsSoundPool.Sound;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class DogMultiSoundController extends MultiSoundController {
    public float sunElevation;
    /**
     * GMT time in milliseconds
     */
    public float msGmt;
    private float myDelayFactor = 1;

    public DogMultiSoundController(UniversalSoundContext c) {
        super(c);
    }

    public void update() {
        float delayFactor = 30;
        if (!Float.isNaN(sunElevation) && sunElevation < 10) {
        }
        float f = delayFactor;
        // Dividing by 60000 and flooring gives a minute index, so the seed and the busy choice
        // stay the same for a whole minute; in daylight a negative draw cuts the factor from 30 to
        // 1, giving gaps up to 1 s instead of 30 s.
        if (sunElevation > 0 && RandomUtil.randomizeIntSeed((float)Math.floor(msGmt / (1000 * 60))) < 0) f = 1;
        myDelayFactor = f;
        if (!Float.isNaN(myDelayFactor)) scheduleSound();
    }

    final void scheduleSound() {
        long delay = (long)(1000 * Math.random() * myDelayFactor);
        final String name = "dog-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 10));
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
        // Volume runs from 0.04 up to just under 0.2.
        float volume = (float)((0.4f * Math.random() + 0.1f) * 0.1f * 4);
        Sound sound = myPool.requestSound(path);
        sound.loop = loop;
        sound.pan = pan;
        sound.volume = volume;
    	sound.start();
    }
}
