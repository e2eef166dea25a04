/*
 * Shared state for the sound controllers: the timer queue they schedule on, the sound manager, and
 * the current conditions that their update methods read (season, sun elevation and whether it is
 * rising, rain intensity, wind speed, tem and GMT milliseconds). It also keeps lists of registered
 * loops, media players and sound pools, so that setPlay and dispose reach all of them in one call;
 * each list is created on its first add.
 */
package yo.lib.sound;

import java.util.ArrayList;

import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.time.TimerQueue;

import yo.lib.model.location.climate.SeasonMap;

public class UniversalSoundContext {
    /**
     * Not created here; dispose and setPlay skip it while it is null, and dispose sets it to null
     * afterwards.
     */
    public TimerQueue timerQueue;
    public RsSoundManager soundManager;
    /**
     * Raw lists; each add overload fills only its own list, so each loop can cast its elements to
     * a single type.
     */
    private ArrayList myLoops;
    private ArrayList myPlayers;
    private ArrayList myPools;
    public String seasonId;
    public float sunElevation;
    public String rainIntensity;
    public float windSpeed;
    public boolean isSunRising;
    public float tem;
    public float msGmt; // milliseconds gmt

    public UniversalSoundContext(RsSoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void dispose() {
        if (timerQueue != null) {
            timerQueue.dispose();
            timerQueue = null;
        }
        int n, i;
        if (myLoops != null) {
            n = myLoops.size();
            for (i = 0; i < n; i++) ((RsGaplessLoop)myLoops.get(i)).dispose();
        }
        if (myPlayers != null) {
            n = myPlayers.size();
            for (i = 0; i < n; i++) ((RsMediaPlayer)myPlayers.get(i)).dispose();
        }
        if (myPools != null) {
            n = myPools.size();
            for (i = 0; i < n; i++) ((RsSoundPool)myPools.get(i)).dispose();
        }
    }

    public void setPlay(boolean play) {
        if (timerQueue != null) {
            timerQueue.setPlay(play);
        }
        int n, i;
        if (myLoops != null) {
            n = myLoops.size();
            for (i = 0; i < n; i++) ((RsGaplessLoop)myLoops.get(i)).setPlay(play);
        }
        if (myPlayers != null) {
            n = myPlayers.size();
            for (i = 0; i < n; i++) ((RsMediaPlayer)myPlayers.get(i)).setPlay(play);
        }
        if (myPools != null) {
            n = myPools.size();
            for (i = 0; i < n; i++) ((RsSoundPool)myPools.get(i)).setPlay(play);
        }
    }

    public void add(RsGaplessLoop sound) {
        if (myLoops == null) myLoops = new ArrayList();
        myLoops.add(sound);
    }

    public void add(RsMediaPlayer sound) {
        if (myPlayers == null) myPlayers = new ArrayList();
        myPlayers.add(sound);
    }

    public void add(RsSoundPool sound) {
        if (myPools == null) myPools = new ArrayList();
        myPools.add(sound);
    }

    public boolean isWinterOrNaked() {
        // Calling equals on the constants means a null seasonId does not throw and counts as
        // neither season.
        return SeasonMap.SEASON_WINTER.equals(seasonId) || SeasonMap.SEASON_NAKED.equals(seasonId);
    }
}
