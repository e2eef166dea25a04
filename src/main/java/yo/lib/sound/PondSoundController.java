/*
 * Drives the frog and duck controllers and adds its own schedule of larger water-bird calls.
 * update forwards to both sub-controllers first; then, outside winter and naked season and only
 * while the sun is up, it sets a delay factor of 50 times a value from MathUtil.linearReflection
 * and starts a chain in which each event plays one call and queues the next.
 */
package yo.lib.sound;

import rs.lib.sound.RsSoundPool;
import rs.lib.sound.RsSoundPool.Sound;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class PondSoundController extends MultiSoundController {
    private FrogMultiSoundController myFrogController;
    private RsSoundPool mySoundPool;
    private DuckMultiSoundController myDuckController;
    private float myDelayFactor = 1;

    public PondSoundController(UniversalSoundContext c) {
        super(c);
        mySoundPool = new RsSoundPool(c.soundManager);
        // Registering the pool with the context lets the context pause and dispose it together
        // with the other registered sounds.
        mySoundContext.add(mySoundPool);
        myFrogController = new FrogMultiSoundController(c);
        myDuckController = new DuckMultiSoundController(c);
    }

    public void update() {
        myFrogController.update();
        myDuckController.update();
        float f = Float.NaN;
        UniversalSoundContext c = mySoundContext;
        if (!c.isWinterOrNaked()) {
            if (!Float.isNaN(c.sunElevation) && c.sunElevation > 0) {
                f = 50 * MathUtil.linearReflection(c.sunElevation, 0, 8, 10, 1);
            }
        }
        myDelayFactor = f;
        if (!Float.isNaN(myDelayFactor)) scheduleSound();
    }

    final void scheduleSound() {
        // Gaps are drawn between 0 and myDelayFactor seconds.
        long delay = (long)(myDelayFactor * 1000 * Math.random());
        String name = null;
        float rnd = (float)(Math.random());
        // Draws below 0.3, about 30%, give a goose call; the remaining draws reach the crane clip.
        if (rnd < 0.3) {
            name = "goose-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 3));
        } else if (rnd < 0.3) {
            name = "heron-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 3));
        } else if (rnd < 1) {
            name = "crane";
        }
        final String path = "yolib/" + name;
        Runnable scheduled = new Runnable() {
            @Override
            public void run() {
                float pan = RandomUtil.range2(-1, 1);
                // Pan and volume are drawn each time the event fires; volume runs from 0.04 up to
                // just under 0.24.
                float volume = (float)((0.01 + 0.05 * Math.random()) * 4);
                Sound sound = myPool.requestSound(path);
                sound.pan = pan;
                sound.volume = volume;
            	sound.start();
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.insertEvent(scheduled, delay);
    }
}
