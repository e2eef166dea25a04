/*
 * Decides when a Google Mobile Ads interstitial may appear and shows it. start() subscribes to
 * native UI open/close events, creates the ad and loads it. Ad callbacks post their flag changes
 * to the GL thread. update() must run on that thread: it combines the pending request, load state,
 * license, tutorial and launch count, a skip countdown and a one-minute wait timer. show() marks
 * the ad visible and posts the real display to the main thread; every close reloads the ad until
 * dispose().
 */
package yo.app.view.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.AppController;
import yo.app.view.AppViewController;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.host.model.options.OptionsGeneral;

public class InterstitialController {
	
	App myApp;
	/**
	 * The first eligible request is skipped once, so the second one shows.
	 */
	private static final int FIRST_SKIP_COUNT = 1;
	/**
	 * After each show the countdown resets to 4, so four eligible requests are skipped and the
	 * fifth shows.
	 */
	private static final int NEXT_SKIP_COUNT = 4;
	/**
	 * One minute, started after each show; while it runs, eligible requests are used up without
	 * showing.
	 */
	private static final long WAIT_DELAY = 1 * 60 * 1000;
	boolean myIsDisposed = false;
	InterstitialAd myInterstitial;
	private EventListener onNativeUiOpen = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	private EventListener onNativeUiClose = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	private AdListener myAdListener = new AdListener() {
		
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			D.p("onAdLoaded()");
			if(myApp == null) {
				D.severeStackTrace();
				return;
			}
			if(myApp.glThreadController == null) {
				D.severeStackTrace();
				return;
			}
			// The flag is set and update() runs on the GL thread because update() throws on any
			// other thread.
			myApp.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					myIsLoaded = true;
					update();
				}
			});
			
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			myIsLoaded = false;
		}

		@Override
		public void onAdClosed() {
			// The flags are reset on the GL thread, but reloading starts at once on the callback's
			// thread.
			myApp.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					myIsLoaded = false;
					myIsVisible = false;
					onVisibleChange.dispatch(null);
				}
			});
			if (!myIsDisposed && myInterstitial != null) {
				startLoading();
			}
		}

	};
	boolean myIsLoaded = false;
	private EventListener tickWait = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
		}
	};
	public Signal onVisibleChange;
	private boolean myIsSupported;
	boolean myIsVisible;
	private boolean myIsShowTime = false;
	private boolean myShowRequested = false;
	private int mySkipCountdown = FIRST_SKIP_COUNT;
	private Timer myWaitTimer;

	public InterstitialController(App app) {
		onVisibleChange = new Signal();
		myIsVisible = false;
		myIsSupported = true;
		myApp = app;
		myWaitTimer = new Timer(WAIT_DELAY, 1);//once only
		myWaitTimer.onTick.add(tickWait);
	}

	public void dispose() {
		myIsDisposed = true;

		myWaitTimer.onTick.remove(tickWait);

		AppViewController viewController = myApp.getController().getViewController();
		viewController.onNativeUiOpen.remove(onNativeUiOpen);
		viewController.onNativeUiClose.remove(onNativeUiClose);

		// Detaching runs on the main thread, the same thread that runs a queued show(), which
		// rechecks myIsDisposed before showing.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myInterstitial!=null) {
					myInterstitial.setAdListener(null);
					myInterstitial = null;
				}
				
			}
		});
	}

	public void start() {
		AppViewController viewController = myApp.getController().getViewController();
		viewController.onNativeUiOpen.add(onNativeUiOpen);
		viewController.onNativeUiClose.add(onNativeUiClose);
		
		myInterstitial = new InterstitialAd(this.myApp);
		myInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		myInterstitial.setAdListener(myAdListener);

		startLoading();
		
	}
	
	private void startLoading(){
		AdRequest adRequest = new AdRequest.Builder().build();
		myInterstitial.loadAd(adRequest);
	}

	public void update() {
		if(myApp.glThreadController == null) {
			return;
		}
		if(myApp.glThreadController.getThread() != Thread.currentThread()) {
			throw new RuntimeException("Bad thread, current=" + Thread.currentThread() + ", glThread=" + myApp.glThreadController.getThread());
		}
		
		AppController controller = myApp.getController();
		LicenseManager licenseMan = Host.geti().getModel().getLicenseManager();

		// Every gate must pass, including a loaded ad, no open native UI, a free license without
		// the no-ads purchase, and more than two launches.
		int show = (myIsSupported && myShowRequested 
			&& myIsLoaded 
			&& !controller.getViewController().isNativeUiOpen() 
			&& licenseMan.isFree() 
			&& !licenseMan.isNoAdsPurchased() 
			&& OptionsGeneral.isTutorialComplete() 
			&& OptionsGeneral.getLaunchCount()>2
			&& !myIsVisible)?1:0; 
		// The request is used up once the gates pass, even if the skip countdown or the timer then
		// blocks the show.
		if(show == 1) {
			myShowRequested = false;
		}
		
		if(show == 1 && mySkipCountdown > 0) {
			mySkipCountdown--;
			show = 0;
		}
		
		// Stopping before starting restarts the one-minute window from this show.
		if(!myWaitTimer.isRunning() & show == 1) {
			show();
			mySkipCountdown = NEXT_SKIP_COUNT;
			myWaitTimer.stop();
			myWaitTimer.start();
		}
	}

	private void show() {
		// Visibility is set before the main-thread show, so a second update() cannot pass the
		// !myIsVisible gate again.
		myIsVisible = true;
		onVisibleChange.dispatch(null);
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (!myIsDisposed) {
					if (myInterstitial!= null) {
						myInterstitial.show();	
					}
				}
				
			}
		});		
	}

	public void requestShow() {
		myShowRequested = true;
		update();
	}

	public boolean getVisible() {
		return myIsVisible;
	}
}
