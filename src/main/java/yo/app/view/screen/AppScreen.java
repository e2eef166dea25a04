/*
 * Base screen that owns the YoStage and builds the heads-up display around it. The host sets
 * yostage and then calls afterPreload. afterPreload creates the debug panel and stage controllers,
 * hands the landscape load task to the stage controller, runs the subclass hook doAfterPreload and
 * finally applies the thread controller's deferred work. The HUD is a lazily built tree: getHud is
 * the root, the full and mini HUDs hang from it, and the top HUD hangs from the full HUD. Sleep
 * requests go to the stage controller, scroll ratio calls go to the stage, and disposal tears down
 * the stage controller before the stage itself.
 */
package yo.app.view.screen;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.display.RsBox;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;

import yo.app.App;
import yo.app.view.DebugPanelController;
import yo.app.view.InspectorFolderController;
import yo.host.view.YoStageController;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.ui.TimeIndicator;
import yo.lib.ui.copyrightBar.CopyrightBar;
import yo.lib.ui.eventBox.EventBox;
import yo.lib.ui.forecastPanel.ForecastPanel;
import yo.lib.ui.timeBar.TimeBar;

abstract public class AppScreen extends RsBox {

    public YoStage yostage;
    /**
     * Duration used for the full HUD slide; LiveButtonController reuses it for the live button's
     * animations.
     */
    public static final int FULL_HUD_ANIMATION_TIME = 250;
    private YoStageController myYoStageController;
    protected DebugPanelController myDebugPanelController;
    protected App myApp;
    public TimeIndicator timeIndicator;
    protected TimeIndicatorController myTimeIndicatorController;
    public TimeBar timeBar;
    protected InspectorFolderController myInspectorFolderController;
    protected TimeBarController myTimeBarController;
    private RsControl myHud;
    private ObjectAnimator myFullHudAnimator;
    /**
     * NaN so that the first setFullHudTargetY call never matches the equality guard, because NaN
     * compares unequal to every value.
     */
    private float myFullHudTargetY = Float.NaN;
    protected CopyrightBar myCopyrightBar;
    protected HeaderController myHeaderController;
    private TopHud myTopHud;
    private RsControl myFullHud;
    protected ForecastPanelController myForecastPanelController;
    protected LiveButtonController myLiveButtonController;
    public RsButton liveButton;
    public Header header;
    public ForecastPanel forecastPanel;
    protected InfoPanelController myInfoPanelController;
    private RsControl myMiniHud;

    protected EventBox myEventBox;

    protected DisplayObjectContainer myTimeBarContainer;
    
    public AppScreen(App app) {
        myApp = app;
    }

    /**
     * Requires yostage to be assigned beforehand, because the stage controller is built around it.
     */
    public void afterPreload() {
        myDebugPanelController = new DebugPanelController(myApp);
        myDebugPanelController.afterPreload();
        myYoStageController = new YoStageController(yostage);
        myYoStageController.setAccelerometerController(myApp.getController().getAccelerometerController());
        LandscapeLoadTask task = myApp.landscapeLoadTask;
        myYoStageController.afterPreload(task);
        // Deferred work is applied only after the subclass has finished building its UI in
        // doAfterPreload.
        doAfterPreload();
        getThreadController().getDeferrer().apply();
    }
    
    @Override
    protected void doDisposeBox() {
        // The stage controller is disposed before the stage it wraps. Nulling it makes later
        // requestSleep or releaseSleep calls log an error instead of reaching a disposed
        // controller.
        if (myYoStageController != null) {
            myYoStageController.dispose();
            myYoStageController = null;
        }
        
        if (myDebugPanelController != null) {
            myDebugPanelController.dispose();
            myDebugPanelController = null;
        }
        
        if (yostage != null) {
            yostage.dispose();
            yostage = null;
        }
    }

    abstract protected void doAfterPreload();

    public void showFullHud() {
        // Only the native action bar is toggled, and only when D.NATIVE_ACTION_BAR is set; the
        // work is queued to the main thread controller rather than run on the caller's thread.
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            
            @Override
            public void run() {
                if (D.NATIVE_ACTION_BAR) myApp.getSupportActionBar().show();
            }
        });
    }
    
    public void hideFullHud() {
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            
            @Override
            public void run() {
                if (D.NATIVE_ACTION_BAR) myApp.getSupportActionBar().hide();
            }
        });
    }
    
    public void requestSleep() {
        // When called before afterPreload or after disposal, this logs the problem and prints a
        // stack trace instead of throwing.
        if (myYoStageController == null) {
            D.severe("AppScreenController.requestSleep(), myYoStageController is null");
            new Exception().printStackTrace();
        } else {
            myYoStageController.requestSleep();            
        }
    }
    
    public void releaseSleep() {
        if (myYoStageController == null) {
            D.severe("AppScreenController.releaseSleep(), myYoStageController is null\ne..." + RsUtil.formatStackTrace(new Exception()));
            new Exception().printStackTrace();
        } else {
            myYoStageController.releaseSleep();            
        }
    }

    public void setUiEnabled(boolean enabled) {
        doSetUiEnabled(enabled);
    }

    protected void doSetUiEnabled(boolean enabled) {
        // Without an override, setUiEnabled does nothing but log this error.
        D.severe("ViewController.doSetUiEnabled() is not overridden");
    }

    public App getApp() {
        return myApp;
    }

    public LiveButtonController getLiveButtonController() {
        return myLiveButtonController;
    }

    public InspectorFolderController getInspectorFolderController() {
        return myInspectorFolderController;
    }

    /**
     * Orientation comes from the display stage inherited from RsBox, not from yostage. Example: an
     * xRatio of 0.2 is applied as 0.2 in portrait but replaced by 0.5 in landscape.
     */
    public void setYoStageScrollXRatio(float xRatio) {
        YoStage yostage = this.yostage;
        // in landscape mode YoStage stays centered (0.5)
        boolean isPortrait = stage.isPortraitOrientation();
        if (isPortrait) {
            yostage.setScrollXRatio(xRatio);
        } else {
            yostage.setScrollXRatio(0.5f);
        }

    }

    public float getYoStageScrollXRatio() {
        // Mirrors the setter: in landscape the reported ratio is 0.5 whatever yostage holds.
        boolean isPortrait = stage.isPortraitOrientation();
        if (isPortrait) {
            YoStage stage = this.yostage;
            return stage.getScrollXRatio();
        } else {
            return 0.5f;
        }
    }

    public DebugPanelController getPanelDebugController() {
        return myDebugPanelController;
    }

    public RsControl getHud() {
        if (myHud == null) {
            // root container to represent all the HUD elements
            myHud = new RsControl();
            myHud.name = "hud";
        }
        return myHud;
    }

    public RsControl getFullHud() {
        if (myFullHud == null) {
            // root component to show full hud
            myFullHud = new RsControl();
            myFullHud.name = "fullHud";
            // Creating the full HUD also creates the root HUD if needed, so the tree is attached
            // on first access.
            getHud().addChild(myFullHud);
        }
        return myFullHud;
    }

    /**
     * returns mini HUD control
     */
    public RsControl getMiniHud() {
        if (myMiniHud == null) {
            // root component to show mini hud
            myMiniHud = new RsControl();
            myMiniHud.name = "miniHud";
            getHud().addChild(myMiniHud);
        }
        return myMiniHud;
    }
    

    public TopHud getTopHud() {
        if (myTopHud == null) {
            myTopHud = new TopHud();
            myTopHud.name = "topHud";
            // Attached under the full HUD, so the top HUD moves with it when setFullHudTargetY
            // animates y.
            getFullHud().addChild(myTopHud);
        }
        return myTopHud;
    }

    /**
     * Animates y property of full HUD
     */
    protected void setFullHudTargetY(float value) {
        // If the target is the same as last time, an animation already heading there is left
        // alone.
        if (myFullHudTargetY == value) return;
        myFullHudTargetY = value;

        if (myFullHudAnimator == null) {
            ObjectAnimator a = ObjectAnimator.ofFloat(getFullHud(), "y");
            a.setDuration(FULL_HUD_ANIMATION_TIME);
            myFullHudAnimator = a;
            // On the first call the HUD jumps straight to the target, so the animator started
            // below has no distance to cover.
            getFullHud().setY(myFullHudTargetY);
        }

        ObjectAnimator a = myFullHudAnimator;

        a.setFloatValues(value);

        // Retargeting cancels a running animation and starts it again toward the new y.
        if (a.isRunning()) {
            a.cancel();
        }

        a.start();
    }

}
