/*
 * Runs the app's top-level lifecycle. After preload it applies the license and options, subscribes
 * to license, option and location changes, then fades out the wait screen and starts the tutorials
 * and shake handling; dispose unhooks these again. Location and landscape switches go through
 * atomicSelectLocation and atomicSelectLandscape, which keep at most one task of each kind,
 * register it with the wait screen controller, and on finish apply the result and then the GL
 * thread's deferrer. Most event handlers hand their work to the GL thread controller, while
 * immersive mode is changed only on the main thread. Two timers return the view to live time and
 * the home location, and sound follows the volume option but is muted during phone calls.
 */
package yo.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.thread.Deferrer;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.model.AppModel;
import yo.app.ui.OverflowMenuController;
import yo.app.ui.RedeemController;
import yo.app.ui.RestorePrivilegesController;
import yo.app.ui.ShareController;
import yo.app.videoCapture.DaySwipeScript;
import yo.app.view.AppMomentController;
import yo.app.view.AppView;
import yo.app.view.AppViewController;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.host.Host;
import yo.host.controller.AccelerometerController;
import yo.host.controller.SelectLocationTask;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsSound;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * Owns the sub-controllers, the two reset timers and the running select tasks, and routes model
 * and system events to them.
 */
@SuppressLint("RtlHardcoded")
public class AppController {
 	/**
 	 * 120 * 1000 = 120000 ms, so two minutes; when the home timer ticks the home location is
 	 * selected.
 	 */
 	public static final long RESET_TO_HOME_TIMEOUT_MS = 120 * 1000;
	/**
	 * 60 * 1000 = 60000 ms, so one minute before the moment controller is sent back to live time.
	 */
	private static final long RESET_TO_LIVE_TIMEOUT_MS = 60 * 1000;
	App myApp;
	AppViewController myViewController;
	private OverflowMenuController myOverflowMenuController;
	AccelerometerController myAccelerometerController;
	private ShareController myShareController;
	private DaySwipeScript myDaySwipeScript;
    private Timer myResetToLiveTimer;
    private Timer myResetToHomeTimer;
    private RedeemController myRedeemController;
    private RestorePrivilegesController myRestorePrivilegesController;
	
	/**
	 * Created in afterPreload, so it stays null before that, and dispose checks it.
	 */
	AppMomentController myMomentController;
    /**
     * Non-null only while a location selection runs; it blocks a second selection and is cleared
     * first thing in onLocationSelectFinish.
     */
    SelectLocationTask mySelectLocationTask;
    /**
     * Non-null only while a landscape load runs; atomicSelectLandscape compares against it and
     * cancels it when a different landscape is asked for.
     */
    LandscapeLoadTask myLandscapeLoadTask;
    /**
     * Created lazily by testOpenLandscape or by its getter, so dispose only touches it when
     * present.
     */
    private OpenLandscapeFileControler myOpenLandscapeFileController;

    /**
     * Acts only on deltas whose home flag is set, re-resolving location and landscape; the
     * disposed check drops events that arrive after dispose.
     */
    private EventListener onLocationChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myIsDisposed) return;
            DeltaEvent e = (DeltaEvent) event;
            LocationDelta delta = (LocationDelta) e.delta;
            if(delta.home){
                atomicResolveCurrentLocationAndLandscape();
            }
        }
    };

	/**
	 * Every option change re-applies sound, parallax and immersive mode through reflectOptions.
	 */
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
            reflectOptions();
		}
	};

    /**
     * Keeps the accelerometer running only while the app is not paused; it is registered in
     * afterFadeIn and removed in dispose.
     */
    EventListener onPauseChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            boolean play = !myApp.isPause();
            myAccelerometerController.setPlay(play);
        }
    };

    /**
     * Passed to waitScreen.fadeOut in start; the cancelled flag is ignored, so afterFadeIn runs
     * whether or not the fade completed.
     */
    WaitScreen.FinishCallback onScreenFadeIn = new WaitScreen.FinishCallback(){
        @Override
        public void onFinish(boolean cancelled) {
            afterFadeIn();
        }
    };

    /**
     * Does nothing when there is no GL thread controller; otherwise the license refresh runs later
     * on the GL thread through glOnLicenseChange.
     */
    private EventListener onLicenseChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if (myApp.glThreadController == null) {
                return;
            }

            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    glOnLicenseChange();
                }
            });
        }
    };

    private Task.OnFinishListener onLocationSelectFinish = new Task.OnFinishListener() {
        @Override
        public void onFinish(TaskEvent event) {
            if(myViewController.getInterstitialController() != null){

            }
            SelectLocationTask task = (SelectLocationTask) event.getTask();
            // Cleared before the cancel check so a cancelled selection still frees the slot for
            // the next atomicSelectLocation call.
            mySelectLocationTask = null;
            if(task.isCancelled()) return;

            String locationId = task.getLocationId();
            Host host = Host.geti();
            HostModel hostModel = host.getModel();
            // The chosen id is stored in the host location manager and applied, and the options
            // are invalidated, before the deferrer runs.
            hostModel.getLocationManager().setSelectedId(locationId);
            hostModel.getLocationManager().apply();
            Options.geti().invalidate();
            Deferrer deferrer = myApp.glThreadController.getDeferrer();
            deferrer.apply();
        }
    };

    private Task.OnFinishListener onLandscapeSelectionLoadFinish  = new Task.OnFinishListener() {

        @Override
        public void onFinish(TaskEvent event) {
            if(myViewController.getInterstitialController() != null){
            }
            LandscapeLoadTask task = (LandscapeLoadTask) event.getTask();
            // Cleared before the cancel check so a later atomicSelectLandscape does not compare
            // against a finished task.
            myLandscapeLoadTask = null;
            if(task.isCancelled()){
                return;
            }
            Landscape landscape = task.landscape;
            YoStage stage = myApp.getView().screen.yostage;
            // A null yostage is logged and the result dropped instead of applying the landscape to
            // a torn-down view.
            if(stage == null){
                D.severe("AppController.onLandscapeSelectionLoadFinish(), yostage is null, that means AppView disposed, skipped");
                return;
            }
            stage.selectLandscape(landscape);
            Deferrer deferrer = myApp.glThreadController.getDeferrer();
            deferrer.apply();
        }
    };

    /**
     * Logs the shake, then does the rest on the GL thread, where the fun option is checked at run
     * time, not at shake time.
     */
    EventListener onShake = new EventListener() {
        @Override
        public void onEvent(Event event) {
            D.p("onShake()");
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(!OptionsGeneral.isFunEnabled()) return;
                    AppModel c = myApp.getModel();
                    YoStage stage = myApp.getView().screen.yostage;
                    Weather weather = c.getMomentModel().weather;
                    Landscape landscape = stage.getLandscape();
                    String v = weather.sky.clouds.getValue();
                    // Only the three named cloud values count; for example "fair" triggers the
                    // landscape's special event, and any other value does nothing.
                    boolean isClearSky = RsUtil.equal(v, "fair") || RsUtil.equal(v, "partlyCloudy") || RsUtil.equal(v, "mostlyCloudy");
                    if (isClearSky) {
                        landscape.specialEvent("amelie");
                    }
                }});
        }
    };

    /**
     * Tick handler for the one-minute timer; the null checks let a tick after teardown pass
     * silently, and goLive itself runs on the GL thread.
     */
    private EventListener onResetToLiveTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myApp == null || myApp.glThreadController == null) {
                return;
            }
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    myMomentController.goLive();
                }
            });
        }
    };

    /**
     * Tick handler for the two-minute timer; atomicSelectLocation returns early if home is already
     * shown or another selection is running.
     */
    private EventListener onResetToHomeTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myApp == null || myApp.glThreadController == null) {
                return;
            }
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    atomicSelectLocation(Location.ID_HOME);
                }
            });
        }
    };

    /**
     * Called with the landscape string picked from a file; the update runs on the GL thread
     * against the info of the current location's resolved id.
     */
    private OpenLandscapeFileControler.OnSelect OnFileLandscapeSelect = new OpenLandscapeFileControler.OnSelect() {
        @Override
        public void run(final String landscapeString) {
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Location location = myApp.getModel().getLocation();
                    String locationId = location.getResolvedId();
                    LocationInfo info = LocationInfoCollection.geti().get(locationId);
                    /// old landscape string
                    String ls = info.getLandscape();
                    // Picking the landscape that is already set changes nothing, so neither the
                    // stored info nor the stage is touched.
                    if(RsUtil.equal(ls, landscapeString)){
                        // nothing to change
                        return;
                    }

                    // A previous landscape whose string starts with "picture." is deleted through
                    // HostModel before it is replaced.
                    if(ls != null && ls.startsWith("picture.")){
                        HostModel.deletePictureLandscape(ls);
                    }

                    info.setLandscape(landscapeString);
                    info.apply();
                    Options.geti().invalidate();
                    AppController controller = myApp.getController();
                    // The info is saved and options invalidated first, then the new landscape is
                    // loaded through the usual single-task path.
                    controller.atomicSelectLandscape(landscapeString);
                }});
        }
    };
	
	/**
	 * Builds the sub-controllers and both timers without starting them, and registers for call
	 * state changes, which dispose must undo.
	 */
	public AppController(App app) {
		myApp = app;
		myViewController = new AppViewController(app);
		myOverflowMenuController = new OverflowMenuController(app);
		myAccelerometerController = new AccelerometerController();
		myShareController = new ShareController(app);

        myResetToLiveTimer = new Timer(RESET_TO_LIVE_TIMEOUT_MS, 1);
        myResetToLiveTimer.onTick.add(onResetToLiveTick);
        myResetToHomeTimer = new Timer(RESET_TO_HOME_TIMEOUT_MS, 1);
        myResetToHomeTimer.onTick.add(onResetToHomeTick);

        TelephonyManager tm = (TelephonyManager) myApp.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Set first in dispose and checked by queued runnables and listeners that may still run after
	 * teardown.
	 */
	boolean myIsDisposed = false;

    /**
     * Any call state change recomputes the volume; the state argument is not used because
     * updateSound reads the current state from TelephonyManager.
     */
    private PhoneStateListener myPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            updateSound();
        }
    };
	
	/**
	 * Sets the disposed flag first so pending runnables bail out, then cancels tasks and unhooks
	 * listeners. The timers are nulled, so the start and stop timer methods must not be called
	 * after this.
	 */
	public void dispose() {
        myIsDisposed = true;

		Options options = Options.geti();
		options.onChange.remove(onOptionsChange);

        myResetToLiveTimer.onTick.remove(onResetToLiveTick);
        myResetToLiveTimer.stop();
        myResetToLiveTimer = null;

        myResetToHomeTimer.onTick.remove(onResetToHomeTick);
        myResetToHomeTimer.stop();
        myResetToHomeTimer = null;

        if(mySelectLocationTask != null){
            mySelectLocationTask.cancel();
            mySelectLocationTask = null;
        }

        if(myLandscapeLoadTask != null){
            myLandscapeLoadTask.cancel();
            myLandscapeLoadTask = null;
        }

        myApp.onPauseChange.remove(onPauseChange);

        myOverflowMenuController.dispose();
        myOverflowMenuController = null;

		myAccelerometerController.onShake.remove(onShake);
        myAccelerometerController.setPlay(false);
		myAccelerometerController = null;
		
		myShareController.dispose();
		myShareController = null;

        if(myMomentController != null) {
            myMomentController.dispose();
            myMomentController = null;
        }

        myViewController.dispose();
        myViewController = null;

        if(myOpenLandscapeFileController != null){
            myOpenLandscapeFileController.dispose();
            myOpenLandscapeFileController = null;
        }

        myApp.getModel().getLocation().onChange.remove(onLocationChange);

        // LISTEN_NONE removes the call state listener registered in the constructor.
        TelephonyManager tm = (TelephonyManager) myApp.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Must run once, after preload and before start. The license is applied once before
	 * subscribing so its current state is in effect, and the view controller is prepared before
	 * options are reflected.
	 */
	public void afterPreload() {
		myMomentController = new AppMomentController(myApp);

        Host host = Host.geti();
		HostModel hostModel = host.getModel();
		
		reflectLicense();
		hostModel.getLicenseManager().onChange.add(onLicenseChange);
		
		myViewController.afterPreload();

        reflectOptions();

		Options options = Options.geti();
		options.onChange.add(onOptionsChange);
		start();
	}
	
	/**
	 * Applies the current thread's deferrer, subscribes to location changes, then fades out the
	 * wait screen after two nested invokeLater rounds, skipping the fade if disposed meanwhile.
	 */
	private void start() {
        final Deferrer d = RsThreadManager.getCurrentThreadController().getDeferrer();
        d.apply();
		D.p("AppController.start(), ms=" + (System.currentTimeMillis() - yo.host.Host.startMs));
		AppView view = myApp.getView();
        myApp.getModel().getLocation().onChange.add(onLocationChange);

		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
                if(myIsDisposed) return;
				if(D.debug) {
				}
			}});
		
		// Kept in a final local so the nested runnables can reach it.
		final WaitScreen waitScreen = view.waitScreen;
        d.invokeLater(new Runnable() {
            @Override
            public void run() {
                d.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if(!myIsDisposed){
                            waitScreen.fadeOut(onScreenFadeIn);
                        }
                    }});
            }});
    }

    /**
     * Sound and parallax are set on the calling thread; immersive mode is queued to the main
     * thread because updateImmersiveMode throws anywhere else.
     */
    final void reflectOptions(){
        updateSound();
        myAccelerometerController.setParallaxEnabled(OptionsGeneral.isParallaxEnabled());
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                updateImmersiveMode();
            }});
    }

    /**
     * Reads the volume option and sets it on the sound manager, overriding it with zero during a
     * call. For example, a volume of 0.8 while ringing or off-hook becomes 0, and while idle stays
     * 0.8.
     */
    public void updateSound() {
        float volume = OptionsSound.getVolume();

        /// mute while the phone is ringing or in a call

        TelephonyManager tm = (TelephonyManager) myApp.getSystemService(Context.TELEPHONY_SERVICE);

        int state = tm.getCallState();
        switch(state){
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                volume = 0;
                break;
        }

        myApp.getSoundManager().setVolume(volume);
    }

	/**
	 * Starts the inspector tutorial after the main tutorial ends, unless it is already complete.
	 */
	public void onTutorialFinish() {
        if(!OptionsGeneral.isTutorialInspectorComplete()){
            myViewController.getTutorialInspectorController().start();
        }
	}
	
	/**
	 * Starts the main tutorial if it is incomplete; the inspector tutorial starts here only when
	 * the main one is already complete, otherwise onTutorialFinish starts it later.
	 */
	final void afterFadeIn() {
		if(!OptionsGeneral.isTutorialComplete()) {
			myViewController.getTutorialController().start();
		} else if(!OptionsGeneral.isTutorialInspectorComplete()) {
            myViewController.getTutorialInspectorController().start();
        }

		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			public void run() {
                if(myIsDisposed) return;
				// The accelerometer gets its play state before the pause listener is added, so it
				// is right from the start.
				boolean play = !myApp.isPause();
                myAccelerometerController.setPlay(play);
				myAccelerometerController.onShake.add(onShake);

                myApp.onPauseChange.add(onPauseChange);
            }});
	}

    /**
     * Passes the license manager's limited days count to the moment model's weather controller.
     */
    private void reflectLicense() {
        AppModel model = myApp.getModel();

        Host host = Host.geti();
        HostModel hostModel = host.getModel();

        model.getMomentModel().weatherController.setLimitedDaysCount(hostModel.getLicenseManager().getLimitedDaysCount());
    }

    /**
     * Runs on the GL thread through onLicenseChange; banner and interstitial controllers may be
     * absent, so each is updated only when present before the screen is invalidated.
     */
    final void glOnLicenseChange() {
        reflectLicense();

        // update ui
		BannerController bannerController = getViewController().getBannerController();
		if(bannerController != null){
            bannerController.update();
        }

        InterstitialController interstitialController = getViewController().getInterstitialController();
        if(interstitialController != null) {
            interstitialController.update();
        }

		AppView view = myApp.getView();
		view.screen.invalidate();
	}

    /**
     * Compares the host's selected id with the model's current location id. When they differ the
     * whole location is selected, which also loads its landscape. When they match only the
     * landscape resolved for that id is loaded, for example after its landscape setting changed.
     */
    public void atomicResolveCurrentLocationAndLandscape() {
        Host host = Host.geti();
        HostModel hm = host.getModel();
        String locationId = hm.getLocationManager().getSelectedId();
        if(locationId == null){
            D.severe("resolveCurrentLocationAndLandscape(), locationManager.selectedId=null, skipped");
            return;
        }
        boolean hasChanged = !myApp.getModel().getLocation().getLocationId().equals(locationId);
        if (hasChanged) {
            atomicSelectLocation(locationId);
        } else {
            String landscapeString = hm.getResolvedLandscapeStringForLocationId(locationId);
            atomicSelectLandscape(landscapeString);
        }
    }

    /**
     * The tracker event is sent before any check, so skipped calls are counted too. A null id, a
     * selection already running or the current location all return without starting anything.
     */
    public void atomicSelectLocation(String locationId) {
        Host host = Host.geti();
        host.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app")
                .setAction("atomicSelectLocation").build());
        if(locationId == null){
            D.severe("atomicSelectLocation(), locationId=null, skipped");
            return;
        }
        if(mySelectLocationTask != null){
            D.severe("AppController.atomicSelectLocation(), SelectLocation task is already running");
            return;
        }
        AppModel model = myApp.getModel();
        AppView view = myApp.getView();
        boolean same = model.getLocation().getLocationId().equals(locationId);
        if(same){
            return;
        }
        if(mySelectLocationTask != null){
            mySelectLocationTask.cancel();
        }

        if(myViewController.getInterstitialController() != null){
            myViewController.getInterstitialController().requestShow();
        }

        YoStage stage = view.screen.yostage;
        // The task gets the stage and target id, the progress page shows the id, and the wait
        // screen controller tracks the task before it starts.
        SelectLocationTask task = new SelectLocationTask(stage, locationId);
        mySelectLocationTask = task;
        task.onFinishCallback = onLocationSelectFinish;
        view.waitScreen.requestProgressPage().setLocationId(locationId);
        myViewController.getWaitScreenController().addTask(mySelectLocationTask);
        task.start();
    }

    /**
     * Loads a landscape unless it is already shown or already loading; a null string is logged
     * with a stack trace and ignored.
     */
    public void atomicSelectLandscape(String landscapeString) {
        Host host = Host.geti();
        host.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app")
                .setAction("atomicSelectLandscape").build());

        if(landscapeString == null){
            D.severeStackTrace("AppController.atomicSelectLandscape(), landscapeString=null, skipped");
            return;
        }
        YoStage stage = myApp.getView().screen.yostage;
        String cls = stage.getLandscape().info.getId();
        boolean startRequired = true;
        if(myLandscapeLoadTask != null){
            // A running load takes precedence over the stage's landscape. For example, with the
            // stage on A and B loading, asking for B returns, while asking for A cancels B and
            // starts A.
            cls = myLandscapeLoadTask.landscapeString;
        }
        startRequired =  !RsUtil.equal(cls, landscapeString);
        if(!startRequired){
            return;
        }

        if(myLandscapeLoadTask != null){
            myLandscapeLoadTask.cancel();
            myLandscapeLoadTask = null;
        }

        Host hom = Host.geti();
        LandscapeLoadTask task = hom.createLandscapeLoadTask(stage.getModel(), landscapeString);
        myLandscapeLoadTask = task;
        if(myViewController.getInterstitialController() != null){
            myViewController.getInterstitialController().requestShow();
        }
        task.onFinishCallback = onLandscapeSelectionLoadFinish;
        // A task the host returns already finished is not started again, but it is still handed to
        // the wait screen controller.
        if(!task.isFinished()){
            task.start();
        }
        myViewController.getWaitScreenController().addTask(task);
    }
	
	/**
	 * Runs on the GL thread and throws if the model's location has no id yet; otherwise it reloads
	 * both the current weather and the forecast of that location.
	 */
	public void updateWeather() {
		myApp.glThreadController.queueEvent(new Runnable() {
			public void run() {
				AppModel model = myApp.getModel();
				Location location = model.getLocation();
				if(location.getLocationId() == null){
					throw new RuntimeException("Location is not initialized yet, App.isDestroyRequested=" + myApp.isDestroyRequested());
				}
				LocationWeather weather = location.weather;
				weather.current.reload(true);
				weather.forecast.reload(true);
			}
		});
	}

	/**
	 * Created on first use and reused for later calls.
	 */
	public void redeemCode() {
		if(myRedeemController == null){
			myRedeemController = new RedeemController(myApp);
		}
		myRedeemController.start();
	}
	
	/**
	 * Created on first use and reused for later calls.
	 */
	public void restorePrivileges(){
        if(myRestorePrivilegesController == null) {
            myRestorePrivilegesController = new RestorePrivilegesController(myApp);
        }
        myRestorePrivilegesController.start();
	}

    /**
     * Resetting before starting makes each call restart the full one-minute countdown.
     */
    public void startResetToLiveTimer() {
        myResetToLiveTimer.reset();
        myResetToLiveTimer.start();
    }

    public void stopResetToLiveTimer() {
        myResetToLiveTimer.stop();
    }

    /**
     * Resetting before starting makes each call restart the full two-minute countdown.
     */
    public void startResetToHomeTimer() {
        myResetToHomeTimer.reset();
        myResetToHomeTimer.start();
    }

    public void stopResetToHomeTimer() {
        myResetToHomeTimer.stop();
    }

    /**
     * Opens the host model's store page URL; if no activity handles it, a fixed web URL is opened
     * instead, and a failure there is not caught.
     */
    public void openYoWindowUnlimitedStorePage() {
        String url = HostModel.getUnlimitedStorePageUrl();
        Intent browserActivity = new Intent(Intent.ACTION_VIEW);
        browserActivity.setData(Uri.parse(url));
        try {
            myApp.startActivity(browserActivity);
        } catch (ActivityNotFoundException e) {
            browserActivity = new Intent(Intent.ACTION_VIEW);
            browserActivity.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
            myApp.startActivity(browserActivity);
        }
    }

    /**
     * Returns when there is no system app view. From API 19 it sets system UI visibility flags,
     * and on older versions it switches window fullscreen flags, then redraws the screen.
     */
    private void setImmersiveMode(boolean immersive) {
        if(myApp.getView().systemAppView == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            setImmersiveUiVisibilityKitKat(immersive);
        }
        else {
            if (immersive) {
                myApp.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                myApp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                myApp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
        if(myApp.getView() != null && myApp.getView().screen != null){
            myApp.getView().screen.invalidate();
        }
    }

    /**
     * Throws unless called on the main thread controller's thread, then applies the immersive mode
     * option.
     */
    public void updateImmersiveMode(){
        Thread thread = Thread.currentThread();
        RsSystemContext runtime = RsSystemContext.geti();
        if(thread != runtime.mainThreadController.getThread()){
            throw new RuntimeException("Not main thread");
        }
        setImmersiveMode(OptionsGeneral.isImmersiveModeEnabled());
    }

    /**
     * The status bar flags are added in both modes when the status bar option is off. Immersive
     * mode also hides navigation; for example, not immersive with the status bar visible gives 0,
     * which clears every flag.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setImmersiveUiVisibilityKitKat(boolean immersive) {
        int uiOptions = 0;
        if(!OptionsGeneral.isStatusBarVisible()) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        int systemUiVisibility = immersive ? uiOptions |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE :
                uiOptions;

        myApp.getView().systemAppView.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Toggles day swipe capture: the first call creates, starts and plays the script, and later
     * calls pause or resume it.
     */
    public void switchDaySwipeCaptureEnabled() {
        boolean play = myDaySwipeScript == null || !myDaySwipeScript.isPlay();
        if(play){
            if(myDaySwipeScript == null){
                myDaySwipeScript = new DaySwipeScript(myApp);
                myDaySwipeScript.start();
            }
            myDaySwipeScript.setPlay(true);
        }
        else{
            if(myDaySwipeScript != null) {
                myDaySwipeScript.setPlay(false);
            }
        }
    }

    /**
     * The select handler and gallery request code are set only when this method creates the
     * controller; a controller made earlier by its getter keeps its own settings.
     */
    public void testOpenLandscape() {
        if(myOpenLandscapeFileController == null){
            myOpenLandscapeFileController = new OpenLandscapeFileControler(myApp);
            myOpenLandscapeFileController.setOnSelectHandler(OnFileLandscapeSelect);
            myOpenLandscapeFileController.galleryRequestCode = 7;
        }
        myOpenLandscapeFileController.start();
    }

    //
    // Property accessors
    //

    public AppViewController getViewController() {
        return myViewController;
    }

    public AppMomentController getMomentController() {
		return myMomentController;
	}

    public OverflowMenuController getOverflowMenuController() {
        return myOverflowMenuController;
    }

    public AccelerometerController getAccelerometerController() {
        return myAccelerometerController;
    }

    public ShareController getShareController() {
        return myShareController;
    }

    /**
     * Creates the controller on first access without a select handler.
     */
    public OpenLandscapeFileControler getOpenLandscapeFileController() {
        if(myOpenLandscapeFileController == null){
            myOpenLandscapeFileController = new OpenLandscapeFileControler(myApp);
        }
        return myOpenLandscapeFileController;
    }
}
