/*
 * Plays random multi-bird tweets on the shared timer queue while the shared context allows it.
 * update turns sun elevation, rain, temperature, wind and season into a delay factor, with NaN
 * meaning silence, and starts a chain when the factor is a number. Each queued event plays one
 * clip and queues the next, reading the factor that is current at that moment.
 */
package yo.lib.sound;

import rs.lib.sound.RsSoundPool.Sound;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

import yo.lib.model.location.climate.SeasonMap;

public class BirdMultiSoundController1 extends MultiSoundController {
    private static final float BIRD_TWEET_VOLUME_FACTOR = 0.2f;
    private float myDelayFactor = 1;

    public BirdMultiSoundController1(UniversalSoundContext c) {
        super(c);
    }

    public void update() {
        float delayFactor = 1;
        UniversalSoundContext c = mySoundContext;

        float f = Float.NaN;
        // Birds need the sun above the horizon; the later checks only scale or cancel this value,
        // and a NaN stays NaN when doubled.
        if (!Float.isNaN(c.sunElevation) && c.sunElevation > 0) {
            f = delayFactor * MathUtil.linearReflection(c.sunElevation, 0, 8, 10, 1);
        }
        if (c.rainIntensity != null) {
            if (c.rainIntensity == "light") {
                f *= 2;
            } else {
                f = Float.NaN;
            }
        }
        if (c.tem < 0) {
            f = Float.NaN;
        }
        if (c.windSpeed > 12) {
            f = Float.NaN;
        }
        if (!Float.isNaN(f) && (c.seasonId == SeasonMap.SEASON_WINTER || c.seasonId == SeasonMap.SEASON_NAKED)) {
            f = Float.NaN;
        }
        myDelayFactor = f;
        if (!Float.isNaN(myDelayFactor)) scheduleSound();
    }

    final void scheduleSound() {
        long delay;
        // About 1% of gaps ignore the factor and last up to 20 s; the rest last up to 5 s times
        // the factor, e.g. up to 50 s at factor 10.
        if (Math.random() < 0.01f) {
            delay = (long)(20000 * Math.random());
        } else {
            delay = (long)(5000 * Math.random() * myDelayFactor);
        }
        final String name = "multi_tweet-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 14));
        Runnable scheduled = new Runnable() {
            @Override
            public void run() {
                startSound(name);
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.insertEvent(scheduled, delay);
        mySoundContext.timerQueue.apply();
    }

    final void startSound(String name) {
        String path = "yolib/" + name;
        int loop = 0;
        float rnd = (float)(Math.random());
        // About 30% of plays repeat, and under 2% use the longer repeat range.
        if (rnd < 0.3f) {
            loop = RandomUtil.rangeInt(2, 5) - 1;
            if (rnd < 0.02f) {
                loop = RandomUtil.rangeInt(5, 8) - 1;
            }
        }
        float pan = RandomUtil.range2(-1, 1);
        // Volume runs from 0.08 up to just under 0.48.
        float volume = (float)((0.1f + 0.5 * Math.random()) * BIRD_TWEET_VOLUME_FACTOR * 4);
        Sound sound = myPool.requestSound(path);
        sound.loop = loop;
        sound.pan = pan;
        sound.volume = volume;
    	sound.start();
    }
}
