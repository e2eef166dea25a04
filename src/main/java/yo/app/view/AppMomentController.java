/*
 * Moves the shown moment in time, either at once or with a 350 ms animation of its local time in
 * milliseconds, and switches it to live when the present is the target. One ObjectAnimator, bound
 * at construction to the model's moment, is reused, and each new request cancels a running
 * animation. myIsLiveTarget records whether the current animation should end in live mode, which
 * onAnimationEnd applies only while yowindowTabSelected is true.
 */
package yo.app.view;

import rs.lib.animator.Animator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.app.App;

public class AppMomentController {
    App myApp;
    boolean myIsLiveTarget = false;
    private Animator.AnimatorListener localTimeMsAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Moment moment = myApp.getModel().getMomentModel().moment;
            if (myIsLiveTarget && myApp.yowindowTabSelected) {
                moment.goLive();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private ObjectAnimator myLocalTimeMsAnimator;

    public AppMomentController(App app) {
        myApp = app;

        // The animator writes the moment's localTimeMs property by name, so it stays bound to this
        // moment object.
        myLocalTimeMsAnimator = ObjectAnimator.ofFloat(myApp.getModel().getMomentModel().moment, "localTimeMs");
        myLocalTimeMsAnimator.setInterpolator(RsUtil.createDefaultInterpolator(app));
        myLocalTimeMsAnimator.addListener(localTimeMsAnimatorListener);
    }

    public void dispose() {
        myLocalTimeMsAnimator.cancel();
        myLocalTimeMsAnimator.removeListener(localTimeMsAnimatorListener);
    }

    public void setInstantMoment(Moment moment) {
        // A live moment is copied as live state rather than as its time, so the shown moment keeps
        // following the clock.
        if (moment.isLive()) {
            myApp.getModel().getMomentModel().moment.goLive();
            return;
        }

        setInstantLocalTimeMs(moment.getLocalTimeMs());
    }

    public void setTargetMoment(Moment moment) {
        setTargetLocalTimeMs(moment.getLocalTimeMs());
    }

    /**
     * Times earlier than the current local time switch the moment to live.
     *
     * @param timeMs local time in milliseconds
     */
    public void setInstantLocalTimeMs(long timeMs) {
        myLocalTimeMsAnimator.cancel();
        Moment m = myApp.getModel().getMomentModel().moment;
        // Current local time in the moment's own time zone, compared with timeMs.
        long ms = TimeUtil.createLocalTime(m.getTimeZone()).getTime();
        if (timeMs < ms) {
            m.goLive();
        } else {
            m.setLocalTimeMs(timeMs);
        }
    }

    public void goLive() {
        Moment m = myApp.getModel().getMomentModel().moment;
        // An already-live moment needs no animation; otherwise it animates to now and goes live
        // when the animation ends.
        if (m.isLive()) return;

        myIsLiveTarget = true;

        setTargetLocalTimeMs(TimeUtil.createLocalTime(m.getTimeZone()).getTime(), true);
    }

    /**
     * Animates the moment to the given local time. Changes under an hour are
     * applied at once; for changes over 12 hours the moment first jumps to
     * 12 hours before the target.
     *
     * @param timeMs local time in milliseconds
     */
    public void setTargetLocalTimeMs(long timeMs) {
        setTargetLocalTimeMs(timeMs, false);
    }

    private void setTargetLocalTimeMs(long timeMs, boolean isLiveTarget) {
        if (myLocalTimeMsAnimator.isRunning()) {
            myLocalTimeMsAnimator.cancel();
        }
        myIsLiveTarget = isLiveTarget;

        Moment m = myApp.getModel().getMomentModel().moment;
        long dt = timeMs - m.getLocalTimeMs();
        // Integer division truncates toward zero, so 59 minutes gives 0 and is applied at once,
        // while -90 minutes gives -1 and is animated.
        long dtHours = dt / 3600000L;
        if (Math.abs(dtHours) < 1) {
            if (!myIsLiveTarget) {
                setInstantLocalTimeMs(timeMs);
            } else {
                m.goLive();
            }
        } else {

            // For a 30-hour jump forward, dtHours is 30, so the moment is first set to the target
            // minus 12 hours and only the last 12 hours are animated; that first step itself goes
            // live if the time it sets is already past.
            if (Math.abs(dtHours) > 12) {
                setInstantLocalTimeMs(timeMs - (dtHours < 0 ? -12 : 12) * 3600000L);
            }

            myLocalTimeMsAnimator.setLongValues(timeMs);
            myLocalTimeMsAnimator.setDuration(350);
            myLocalTimeMsAnimator.start();
        }
    }
}
