/*
 * Plays a movie clip frame by frame on a timer, between a start and an end frame given as 1-based
 * numbers, while the clip itself is addressed by 0-based indices. Each timer tick moves one frame
 * forward, or backward when rewind is set. At the boundary it wraps when looping, and otherwise
 * stops the timer and calls onClipEnd. The constructor stops the clip, covers all its frames and
 * ticks every 33 ms until setFps changes the delay; dispose detaches the tick and sets the clip to
 * null.
 */
package rs.lib.display;

import rs.lib.event.EventListener;
import rs.lib.pixi.MovieClip;
import rs.lib.util.Timer;

public class MovieClipPlayer {
    // Notified when a non-looping clip reaches its end
    public interface Callback {
        void onEvent(MovieClipPlayer player);
    }

    private String myName;
    public MovieClipPlayer.Callback onClipEnd;

    public void dispose(){
        myTimer.onTick.remove(tick);
        myTimer.stop();
        myMc = null;
    }

    private EventListener tick = new EventListener() {
        public void onEvent(rs.lib.event.Event event) {
            MovieClipPlayer clipTrack = MovieClipPlayer.this;
            // The next frame is derived from where the clip is now, so a gotoAndStop made
            // elsewhere changes where playback continues.
            int frame = clipTrack.myMc.getCurrentFrameIndex();
            if (clipTrack.myRewind) {
                frame--;
                // Rewind wraps when it passes index myStartFrame - 1, so it never runs
                // below the start frame.
                if (frame == clipTrack.myStartFrame - 2) {
                    if (clipTrack.myInfinitePlay) {
                        // Looping backward jumps to the last index, myEndFrame - 1. Example: start
                        // 3 passes index 2 to reach index 1, then wraps.
                        frame = clipTrack.myEndFrame - 1;
                    } else {
                        // A finished rewind rests on the start frame and stops, so the end is
                        // told once; the end callback may play again.
                        frame = clipTrack.myStartFrame - 1;
                        clipTrack.setPlay(false);
                        clipTrack.handleClipEnd();
                    }
                }
            } else {
                frame++;
                // Example: with end frame 10 the last shown index is 9, so reaching 10 means the
                // end was passed.
                if (frame == clipTrack.myEndFrame) {
                    if (clipTrack.myInfinitePlay) {
                        // Looping forward restarts at the start frame and reports no end.
                        frame = clipTrack.myStartFrame - 1;
                    } else {
                        // The clip rests on its last frame before the end is reported.
                        frame = clipTrack.myEndFrame - 1;
                        clipTrack.setPlay(false);
                        clipTrack.handleClipEnd();
                    }
                }
            }
            // The end callback may have disposed this player (a horse leaving at a control point).
            if (clipTrack.myMc != null) clipTrack.myMc.gotoAndStop(frame);
        }
    };
    MovieClip myMc;
    /**
     * Stored and reported only; tick direction depends on myRewind alone.
     */
    boolean myForward = true;
    boolean myInfinitePlay = false;
    boolean myRewind = false;
    Timer myTimer;



    final void handleClipEnd() {
        if(onClipEnd != null) onClipEnd.onEvent(this);
    }

    /**
     * Playing means the timer runs; the clip itself stays stopped and is stepped by gotoAndStop.
     */
    public void setPlay(boolean value) {
        myTimer.setPlay(value);
    }
    public boolean isPlay() {
        return myTimer.isRunning();
    }

    public void gotoStartFrame () {
        myMc.gotoAndStop(myStartFrame - 1);
    }
    public void gotoEndFrame () {
        myMc.gotoAndStop(myEndFrame - 1);
    }

    public MovieClipPlayer (MovieClip mc) {
        if(mc == null) throw new RuntimeException("mc is null");
        myMc = mc;
        // By default the player covers the whole clip: start 1 and end equal to the frame count.
        myStartFrame = 1;
        myEndFrame = myMc.getNumFrames();
        mc.stop();
        myTimer = new Timer(33);
        myTimer.onTick.add(tick);
    }

    /**
     * These -1 initializers run before the constructor body, which replaces them.
     */
    int myStartFrame = -1;
    int myEndFrame = -1;

    public String getName () {
        // An explicit name wins over the clip's own name.
        return myName != null?myName:myMc.name;
    }
    public void setName (String name) {
        myName = name;
    }

    public void setFps (int fps) {
        // The delay is truncated to whole milliseconds: 30 fps gives 33.33, so 33 ms.
        float ms = 1000.0F/fps;
        myTimer.setDelay((long)ms);
    }

    public void setForward (boolean value) {
        if(myForward != value) {
            myForward = value;
        }
    }
    public boolean isForward () {
        return myForward;
    }

    public void setInfinitePlay (boolean value) {
        myInfinitePlay = value;
    }
    public void setRewind (boolean value) {
        myRewind = value;
    }
    public MovieClip getMc () {
        return myMc;
    }
    public void setStartFrame (int value) {
        // -1 resets to the first frame; the clip is moved there at once, so it shows the start.
        if(value == -1) value = 1;
        myStartFrame = value;
        myMc.gotoAndStop(myStartFrame - 1);
    }
    public void setEndFrame (int value) {
        // -1 means the clip's last frame; unlike setStartFrame, this does not move the clip.
        if(value == -1) value = myMc.getNumFrames();
        myEndFrame = value;
    }

}
