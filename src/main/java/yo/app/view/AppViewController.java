/*
 * Coordinates the app's view layer: it owns the ad, touch, FPS, rate-offer, tutorial and
 * wait-screen controllers, sizes the screen to the stage, and opens the settings, location and
 * landscape organizer activities. The constructor creates the signals and the system-UI auto-hide
 * timer. afterPreload must run next, because it fetches the stage, starts the child controllers
 * and hooks stage resize and motion events; dispose releases anything only once that stage is set.
 * Opening a native activity passes through onBeforeNativeUiOpen on the main thread and then puts
 * the screen to sleep on the GL thread, while organizer results are written into the location
 * manager or location info and then applied on the GL thread.
 */
package yo.app.view;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Map;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.Stage;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.AppController;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.app.view.screen.AppScreen;
import yo.app.view.tutorial.TutorialController;
import yo.app.view.tutorial.TutorialInspectorTouchController;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsWeather;
import yo.host.ui.options.SettingsActivity;
import yo.host.view.LandscapeOrganizerActivity;
import yo.host.view.WaitScreenController;
import yo.lib.model.location.GeoLocationInfo;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.lib.ui.location.LocationGlobalContext;
import yo.lib.ui.location.organizer.LocationOrganizerActivity;

public class AppViewController {
	/**
	 * Idle time after the last stage touch before the auto-hide timer ticks and immersive mode is
	 * updated again.
	 */
	private static final long SYSTEM_UI_AUTO_HIDE_MS = 5000;
	public Signal onNativeUiOpen;
	public Signal onNativeUiClose;
	public Signal onHeadHeightChange;
	private Stage myStage;
	private BannerController myBannerController;
	private InterstitialController myInterstitialController;
	private StageTouchController myStageTouchController;
	private FpsViewController myFpsViewController;
	private RateOfferController myRateOfferController;
	private TutorialController myTutorialController;
	private WaitScreenController myWaitScreenController;
	private TutorialInspectorTouchController myTutorialInspectorController;
	/**
	 * Set by onBeforeNativeUiOpen and cleared by onAfterNativeUiClosed, and both of them run on
	 * the main thread.
	 */
	private boolean myIsNativeUiOpen = false;
	private int myHeadHeight = 0;
	App myApp;
	private EventListener onStageResize = new EventListener() {
		public void onEvent(Event event) {
			layout();
		}
	};
	/**
	 * Each stage motion resets and restarts the auto-hide timer on the main thread, so immersive
	 * mode is reapplied only after touches stop for SYSTEM_UI_AUTO_HIDE_MS.
	 */
	private EventListener onStageTouch = new EventListener() {
		public void onEvent(Event event) {
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				public void run() {
					myHideSystemUiTimer.reset();
					myHideSystemUiTimer.start();
				}
			});
		}
	};
	
	Timer myHideSystemUiTimer;
	
	private EventListener onSystemUiAutoHideTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myApp.getController().updateImmersiveMode();
		}
	};	

	public AppViewController(App app) {
		myApp = app;
		// Only the free edition gets an interstitial controller; in any other edition the field
		// stays null, and callers of getInterstitialController must allow for that.
		if (HostModel.EDITION == HostModel.Edition.FREE) {
			myInterstitialController = new InterstitialController(app);
		}
		
		onNativeUiOpen = new Signal();
		onNativeUiClose = new Signal();
		onHeadHeightChange = new Signal();
		
		// The timer is only created and wired here; afterPreload starts it on the main thread, and
		// stage touches restart it.
		myHideSystemUiTimer = new Timer(SYSTEM_UI_AUTO_HIDE_MS, 1);
		myHideSystemUiTimer.onTick.add(onSystemUiAutoHideTick);
	}

	/**
	 * Everything here sits inside the stage check, so before afterPreload has set the stage, no
	 * listener is removed and no child controller is disposed, not even the interstitial one made
	 * in the constructor. Each controller is nulled after disposal, so a second call skips it.
	 */
	public void dispose() {
		if (myStage != null) {
			myStage.onResize.remove(onStageResize);
			myStage.onMotion.remove(onStageTouch);
			if (myTutorialInspectorController != null) {
				myTutorialInspectorController.dispose();
				myTutorialInspectorController = null;
			}
			if (myTutorialController != null) {
				myTutorialController.dispose();
				myTutorialController = null;
			}
			if (myInterstitialController != null) {
				myInterstitialController.dispose();
				myInterstitialController = null;
			}
			if (myBannerController != null) {
				myBannerController.dispose();
				myBannerController = null;
			}
			if (myWaitScreenController != null) {
				myWaitScreenController.dispose();
				myWaitScreenController = null;
			}
			if (myStageTouchController != null) {
				myStageTouchController.dispose();
				myStageTouchController = null;
			}
			if (myFpsViewController != null) {
				myFpsViewController.dispose();
				myFpsViewController = null;
			}
			if (myRateOfferController != null) {
				myRateOfferController.dispose();
				myRateOfferController = null;
			}

			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                public void run() {
                	
                }
            });
			
			myHideSystemUiTimer.onTick.remove(onSystemUiAutoHideTick);
		}

	}

	/**
	 * Must run after the view is preloaded. It takes the stage from the app view, starts the
	 * banner, interstitial, touch and FPS controllers, and lays the screen out once before
	 * listening for resizes. The rate offer is added only while it has not been seen.
	 */
	public void afterPreload() {
		AppView appView = myApp.getView();
		myStage = appView.getStage();
		AppScreen appScreen = appView.screen;

		myBannerController = new BannerController(myApp);
		myBannerController.afterPreload();
		if (myInterstitialController != null) {
			myInterstitialController.start();
		}

		myStageTouchController = new StageTouchController(myApp);
		myStageTouchController.start();

		appScreen.afterPreload();
		// Sizes the screen to the current stage before the resize listener is added, so the screen
		// matches the stage even if no resize event follows.
		layout();

		myStage.onResize.add(onStageResize);
		myStage.onMotion.add(onStageTouch);
		
		myFpsViewController = new FpsViewController(myApp);
		myFpsViewController.start();
		
		if (!OptionsGeneral.isRateOfferSeen()) {
			myRateOfferController = new RateOfferController(myApp);
			myRateOfferController.start();
		}
		
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            public void run() {
            	myHideSystemUiTimer.start();
            }
        });
	}

	/**
	 * Gives the app screen the stage's full width and height; it is called from afterPreload and
	 * on every stage resize.
	 */
	final void layout() {
		AppView appView = myApp.getView();
		Stage s = appView.getStage();
		AppScreen view = appView.screen;
		view.setSize(s.getWidth(), s.getHeight());
	}

	public void openOptionsActivity() {
		Tracker t = Host.geti().getTracker();
		Map<String, String> simpleEvent = new HitBuilders.EventBuilder()
                .setCategory("app")
                .setAction("openOptionsActivity")
                .build();
		t.send(simpleEvent);
		Intent intent = new Intent(myApp, SettingsActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP is added to the existing flags, so a settings activity already
		// in the task is brought forward with the activities above it cleared, instead of being
		// stacked again.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		onBeforeNativeUiOpen();
		myApp.startActivityForResult(intent, 4);
		// requestSleep must run on the GL thread, so it is queued there, because this method runs
		// on the main thread as onBeforeNativeUiOpen requires.
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				requestSleep();
			}
			
		});
	}

	public void openLocationOrganizer() {
		// The organizer receives the server script URL in the intent, so a null URL stops the call
		// with an exception before anything is opened.
		if (YoServer.geti().getServerScriptUrl() == null) {
			throw new RuntimeException("openLocationOrganizer(), serverScriptUrl is null");
		}
		Intent intent = new Intent();

		LocationManager man = Host.geti().getModel().getLocationManager();
		LocationGlobalContext globalLocationContext = new LocationGlobalContext();
		globalLocationContext.currentProviderId = OptionsWeather.getCurrentProviderId();
		globalLocationContext.forecastProviderId = OptionsWeather.getForecastProviderId();
		globalLocationContext.usaForecastProviderId = OptionsWeather.getUsaForecastProviderId();
		intent.putExtra("globalLocationContext", globalLocationContext);
		
		GeoLocationInfo geo;
		// The geo location info is read while holding the manager's monitor, the same lock
		// onLocationOrganizerFinish takes when it copies the returned info back.
		synchronized (man) {
			geo = man.getGeoLocationInfo();
			intent.putExtra("geoLocationInfo", geo);
		}
		intent.putExtra("serverScriptUrl", YoServer.geti().getServerScriptUrl());
		intent.putExtra("selectOnChoice", true);
		String selectedId = man.getSelectedId();
		intent.putExtra("selectedId", selectedId);
		ArrayList<String> ids = man.getIds();
		intent.putStringArrayListExtra("yo.app.ids", ids);
		String userHomeId = man.getUserHomeId();
		// The home id and the last geo location id are put in the intent only when present, so a
		// null value leaves that extra absent.
		if (userHomeId != null) {
			intent.putExtra("homeId", userHomeId);
		}
		intent.putExtra("geoLocationEnabled", man.isGeoLocationEnabled());
		String geoLocationId = man.getLastGeoLocationId();
		if (geoLocationId != null) {
			intent.putExtra("geoLocationId", geoLocationId);
		}
		intent.setClass(myApp, LocationOrganizerActivity.class);
		onBeforeNativeUiOpen();
		myApp.startActivityForResult(intent, 1);
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				requestSleep();
			}
			
		});
	}

	/**
	 * Applies the organizer's result to the location manager. A null data intent changes nothing,
	 * and when the ids list is missing only the geo-location flag is updated. A missing selectedId
	 * falls back to the manager's current selection.
	 */
	public void onLocationOrganizerFinish(int resultCode, Intent data) {
		if (data != null) {
			String selectedId = data.getStringExtra("selectedId");
			LocationManager man = Host.geti().getModel().getLocationManager();
			if (selectedId == null) {
				selectedId = man.getSelectedId();
			}

			String userHomeId = data.getStringExtra("homeId");
			// When the extra is absent, geo location is switched off, because false is the
			// default.
			boolean geoLocationEnabled = data.getBooleanExtra("geoLocationEnabled", false);
			man.setGeoLocationEnabled(geoLocationEnabled);
			ArrayList<String> ids = data.getStringArrayListExtra("ids");
			if (ids != null) {
				// The manager's list is rebuilt from the returned ids. An id with no entry in
				// LocationInfoCollection throws, after the ids before it have already been added.
				man.clear();
				LocationInfoCollection locations = LocationInfoCollection.geti();
				for (String id : ids) {
					LocationInfo info = locations.get(id);
					if (info == null) {
						throw new RuntimeException("LocationInfo not found, id=" + id);
					}
					man.add(id);
				}
				// The home id is accepted even when it is not in the list. Otherwise the first
				// listed id is chosen: with ids a and b and a returned selection c, a becomes
				// selected. An empty list is only logged.
				if (Location.ID_HOME.equals(selectedId) || man.have(selectedId)) {
					man.setSelectedId(selectedId);
				}
				else {
					if (man.getIds().size() != 0) {
						man.setSelectedId((String)man.getIds().get(0));
					}
					else {
						D.severe("AppViewController.onLocationOrganizerFinish(), man.ids.size() == 0");
					}
				}
				man.setUserHomeId(userHomeId);
				// The returned geo info is copied into the manager's own instance under its lock,
				// instead of replacing that instance.
				GeoLocationInfo geo = (GeoLocationInfo)data.getSerializableExtra("geoLocationInfo");
				synchronized (man) {
					GeoLocationInfo info = man.getGeoLocationInfo();
					info.read(geo);
				}
				// Once the manager and options are updated, the current location and landscape are
				// resolved again on the GL thread.
				man.apply();
				Options.geti().invalidate();
				
				myApp.glThreadController.queueEvent(new Runnable() {

					@Override
					public void run() {
						myApp.getController().atomicResolveCurrentLocationAndLandscape();
					}
					
				});
			}
		}
	}

	public void openLandscapeOrganizer() {
		Intent intent = new Intent();
		ArrayList<String> ids = Host.geti().getModel().getFavoriteLandscapes().getIds();
		intent.putStringArrayListExtra("ids", ids);
		intent.setClass(myApp, LandscapeOrganizerActivity.class);
		onBeforeNativeUiOpen();
		myApp.startActivityForResult(intent, 3);
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				requestSleep();
			}
			
		});
	}

	public void onLandscapeOrganizerFinish(int resultCode, final Intent data) {
		if (data != null) {
			final AppController controller = myApp.getController();
			final String selectedId = data.getStringExtra("selectedId");
			// The selection "#open" goes straight to the controller's testOpenLandscape and skips
			// the GL-thread landscape update.
			if ("#open".equals(selectedId)) {
				myApp.getController().testOpenLandscape();
				return;
			}
			
			myApp.glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					// A null selection, or one equal to the location's current landscape, changes
					// nothing. On a change, a previous landscape whose id starts with "picture."
					// is deleted first; then the new id is stored, applied and selected.
					if (selectedId != null) {
						String locationId = myApp.getModel().getLocation().getResolvedId();
						LocationInfo info = LocationInfoCollection.geti().get(locationId);
						String oldId = info.getLandscape();
						if (!RsUtil.equal(oldId, selectedId)) {
							if (oldId != null && oldId.startsWith("picture.")) {
								HostModel.deletePictureLandscape(oldId);
							}
							info.setLandscape(selectedId);
							info.apply();
							Options.geti().invalidate();
							controller.atomicSelectLandscape(selectedId);
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * Marks native UI as open and tells the app a child activity is about to open, both on the
	 * main thread, then dispatches onNativeUiOpen on the GL thread so its listeners run there.
	 */
	public void onBeforeNativeUiOpen() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("not main thread");
		}
		myIsNativeUiOpen = true;
		myApp.onBeforeChildActivityOpen();
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				onNativeUiOpen.dispatch(null);
			}
		});
	}
	
	public void onAfterNativeUiClosed() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("not main thread");
		}
		
		// A close without a matching open is logged with a stack trace, but the close still
		// proceeds.
		if (!myIsNativeUiOpen) {
			D.severeStackTrace("already closed");
		}
		
		myIsNativeUiOpen = false;
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				onNativeUiClose.dispatch(null);
			}
		});
	}
	
	public void requestSleep() {
		if (Thread.currentThread() != myApp.glThreadController.getThread()) {
			throw new RuntimeException("not GL thread");
		}
		// A missing view is logged, and a view without a screen is skipped without any log.
		if (myApp.getView() == null) {
			D.severe("AppViewController.requestSleep(), getView() is null");
		}
		else if (myApp.getView().screen != null) {
			AppScreen appScreen = myApp.getView().screen;
			appScreen.requestSleep();
		}
	}
	
	public void releaseSleep() {
		if (Thread.currentThread() != myApp.glThreadController.getThread()) {
			throw new RuntimeException("not GL thread");
		}
		
		// Unlike requestSleep, this assumes that both the view and its screen exist.
		myApp.getView().screen.releaseSleep();
	}

	public void setWaitScreenController(WaitScreenController waitScreenController) {
		myWaitScreenController = waitScreenController;
	}

	public WaitScreenController getWaitScreenController() {
		return myWaitScreenController;
	}
	
	public StageTouchController getStageTouchController() {
		return myStageTouchController;
	}
	
	public BannerController getBannerController() {
		return myBannerController;
	}
	
	public InterstitialController getInterstitialController() {
		return myInterstitialController;
	}

	public boolean isNativeUiOpen() {
		return myIsNativeUiOpen;
	}

	public TutorialController getTutorialController() {
		// Created lazily on the first request; dispose releases it, and the next call after that
		// creates a fresh one.
		if (myTutorialController == null) {
			myTutorialController = new TutorialController(myApp);
		}
		return myTutorialController;
	}
	
	public TutorialInspectorTouchController getTutorialInspectorController() {
		if (myTutorialInspectorController == null) {
			myTutorialInspectorController = new TutorialInspectorTouchController(myApp);
		}
		return myTutorialInspectorController;
	}
	
	public Stage getStage() {
		return myStage;
	}
	
	public int getHeadHeight() {
		return myHeadHeight;
	}
	
	public void setHeadHeight(int value) {
		// Listeners are notified only when the height actually changes, so setting the same value
		// twice dispatches a single time.
		if (myHeadHeight != value) {
			myHeadHeight = value;
			onHeadHeightChange.dispatch(null);
		}
	}
}
