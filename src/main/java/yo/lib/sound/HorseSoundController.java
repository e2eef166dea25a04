/*
 * Plays occasional farm-animal clips from its own sound pool and timer queue, separate from the
 * shared context. The role picks the set: 0 gives horse neighs and snorts, 1 gives cow moos. start
 * resets the queue and begins a chain in which each event plays a clip and queues the next;
 * setPlay pauses or resumes queue and pool together, and dispose releases both.
 */
package yo.lib.sound;

import rs.lib.D;
import rs.lib.sound.RsPanProvider;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.sound.RsSoundPool.Sound;
import rs.lib.time.TimerQueue;
import rs.lib.util.RandomUtil;

public class HorseSoundController {
    public static final String NEIGH_LONG = "horse_neigh_long";
    public static final String[] SNORT = {"horse_snort-01", "horse_snort-02", "horse_snort-03"};
    public static final String[] NEIGH = {"horse_neigh-01", "horse_neigh-02"};
    public static final String[] MOO = {"moo-01", "moo-02", "moo-03", "moo-04"};
    public static final String[] SHEEP = {"sheep1"};
    /**
     * Optional source of the stereo position for each clip; without it, clips play centred.
     */
    public RsPanProvider providePan = null;
    private RsSoundPool myPool;
    private TimerQueue myTimerQueue;
    /**
     * Mean gap in ms; start sets 50000, so gaps are drawn between 0 and 100 s.
     */
    private float mySoundDelay;
    private int myRole = 0;

    public HorseSoundController(RsSoundManager soundManager, int role) {
        myRole = role;
        myTimerQueue = new TimerQueue();
        myPool = new RsSoundPool(soundManager);
    }

    public void dispose() {
        // A null pool marks an already disposed controller, so a second call only logs and
        // returns.
        if (myPool == null) {
            D.severeStackTrace("HorseSoundController disposed for the second time");
            return;
        }
        myTimerQueue.dispose();
        myPool.dispose();
        myPool = null;
    }

    public void start() {
        mySoundDelay = 5 * 10000;
        myTimerQueue.reset();
        if (!Float.isNaN(mySoundDelay)) scheduleSound();
        myTimerQueue.apply();
    }

    final void scheduleSound() {
        long delay = (long)(Math.random() * mySoundDelay * 2);
        String name = null;
        if (myRole == 0) {
            // For horses, 5% of draws give the long neigh, 15% a short neigh and 80% a snort.
            float rnd = (float)(Math.random());
            if (rnd < 0.05) {
                name = NEIGH_LONG;
            } else if (rnd < 0.2) {
                name = RandomUtil.arrayValue(NEIGH);
            } else {
                name = RandomUtil.arrayValue(SNORT);
            }
        } else if (myRole == 1) {
            name = RandomUtil.arrayValue(MOO);
        }
        final String fname = name;
        Runnable scheduled = new Runnable() {
            @Override
            public void run() {
                startSound(fname);
                scheduleSound();
            }
        };
        myTimerQueue.insertEvent(scheduled, delay);
    }

    public void startSound(String name) {
        String path = "yolib/" + name;
        float pan = providePan != null ? providePan.run() : 0;
        Sound sound = myPool.requestSound(path);
        sound.loop = 0;
        // Pan is clamped to -1..1 because providePan may return any float; the volume is a fixed
        // 0.4.
        sound.pan = Math.min(1, Math.max(-1, pan));
        sound.volume = Math.min(1, Math.max(0, 0.4f));
    	sound.start();
    }

    public void setPlay(boolean on) {
        myTimerQueue.setPlay(on);
        myPool.setPlay(on);
    }
}
