/*
 * Drives the LIVE button. It tracks whether the model's moment is live, exposes isVisible as true
 * when the moment is not live, and invalidates the host on each change. Pressing the button stops
 * stage touch handling and returns the moment to live. The host positions the button through
 * setTarget, which jumps on the first call and animates afterwards. Interactivity set before
 * createView is stored and applied when the view is built.
 */
package yo.app.view.screen;

import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

import yo.app.AppController;

public class LiveButtonController {
    public LiveButtonController(AppScreen host) {
        myHost = host;
        // Subscribed in the constructor, before any view exists, so visibility is known from the
        // start; dispose removes this listener.
        host.getApp().getModel().getMomentModel().moment.onChange.add(onModelMomentChange);
        updateLiveButton();
    }
    
    public RsButton createView() {
        RsButton b = new RsButton();
        b.name  = "yo-live-button";
        b.init();
        b.getLabel().setText(RsLocale.get("LIVE"));
        b.onAction.add(onLiveAction);
        myView = b;
        myView.setInteractive(myInitInteractive);
        return b;
    }
    
    private EventListener onModelMomentChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateLiveButton();
        };
    };
    
    final void updateLiveButton() {
        boolean isVisible = !myHost.getApp().getModel().getMomentModel().moment.isLive();
        // The host is invalidated only when visibility actually flips, not on every moment change.
        if (myIsVisible != isVisible) {
            myIsVisible = isVisible;
            myHost.invalidate();
        }
    }

    public void dispose() {
        myHost.getApp().getModel().getMomentModel().moment.onChange.remove(onModelMomentChange);
    }

    public boolean isVisible() {
        return myIsVisible;
    }
    
    /**
     * Updates position of live button
     */
    public void setTarget(float x, float y) {
        // The NaN starting targets make the first call always pass this check. createView must
        // have run, because the view is moved directly.
        if (myTargetX == x && myTargetY == y) return;
        myTargetX = x;
        myTargetY = y;
        
        if (myXAnimator == null) {
            myView.setX(x);
            myView.setY(y);
            // build animators
            myXAnimator = ObjectAnimator.ofFloat(myView, "x");
            myXAnimator.setDuration(AppScreen.FULL_HUD_ANIMATION_TIME);
            myYAnimator = ObjectAnimator.ofFloat(myView, "y");
            // Y animates in three quarters of the full HUD time; integer division gives 187 from
            // 250.
            myYAnimator.setDuration(AppScreen.FULL_HUD_ANIMATION_TIME * 3 / 4);
        }
        else {
            ObjectAnimator anim = myXAnimator;
            anim.setFloatValues(x);
            // A running animation is cancelled and started again toward the new target.
            if (anim.isRunning()) anim.cancel();
            anim.start();
            anim = myYAnimator;
            anim.setFloatValues(y);
            if (anim.isRunning()) anim.cancel();
            anim.start();
        }
    }
    
    private EventListener onLiveAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            AppController controller = myHost.getApp().getController();
            myHost.getApp().getController().getViewController().getStageTouchController().stop();
            controller.getMomentController().goLive();
        }
    };
    
    private ObjectAnimator myXAnimator;
    private ObjectAnimator myYAnimator;
    private float myTargetX = Float.NaN;
    private float myTargetY = Float.NaN;
    private boolean myIsVisible;
    private boolean myInitInteractive = true;
    
    AppScreen myHost;
    private RsButton myView;

    /**
     * Returns live button view
     */
    public RsButton getView() {
        return myView;
    }
    
    public void setInteractive(boolean value) {
        if (myView == null) {
            // Before the view exists, the value is kept and applied by createView.
            myInitInteractive = value;
            return;
        }
        myView.setInteractive(value);
    }
}
