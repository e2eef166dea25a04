/*
 * Drives an Android banner ad that lives in the ads_container view beside the GL-rendered stage.
 * afterPreload subscribes to stage resize and wait-screen visibility events and wires the "remove
 * ads" text, and each event reruns update on the GL thread. update decides from license and
 * tutorial state whether a banner is needed, rebuilds the AdView when none exists or the
 * orientation flips, and queues every view change onto the main thread. MyAdListener hops load
 * results back to the GL thread, sets myIsBannerReceived and calls update again so the banner can
 * appear.
 */
package yo.app.view.ads;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.lib.R;
import yo.app.view.AppView;
import yo.app.view.AppViewController;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.host.model.options.OptionsGeneral;

public class BannerController {
	
	/**
	 * Mirrors needBanner from the most recent update.
	 */
	public boolean visible;
	App myApp;
	/**
	 * Smart banner height in pixels, refreshed on every update and returned by getHeight.
	 */
	float myHeight;
	/**
	 * Read by MyAdListener so callbacks arriving after dispose are dropped.
	 */
	boolean myIsDisposed = false;
	/**
	 * Created, replaced and cleared only inside main-thread runnables; null until a banner is
	 * first needed.
	 */
	AdView myBanner;
	MyAdListener myAdListener;
	
	private boolean myIsInitialized;
	private boolean myIsBannerShown = false;
	/**
	 * Reset to false when a new banner is requested and set true by MyAdListener on load or
	 * failure, so the banner stays hidden until a result arrives.
	 */
	boolean myIsBannerReceived = false;
	/**
	 * Starts false, so the first update on a portrait stage, e.g. 720x1280, counts as an
	 * orientation change.
	 */
	private boolean myIsPortraitOrientation;
	private static final int BANNER_ID = 1; 
	ViewGroup myAdsContainer;
	TextView myTextView;

	private EventListener onStageResize = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	private EventListener onWaitScreenVisibleChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	public BannerController(App app) {
		myApp = app;
		myAdListener = new MyAdListener(this);
		myAdsContainer = (ViewGroup)myApp.findViewById(R.id.ads_container);
	}

	/**
	 * Unsubscribing only happens if afterPreload ran; banner teardown is queued to the main
	 * thread, where the views are owned.
	 */
	public void dispose() {
		myIsDisposed  = true;
		if (myIsInitialized) {
			AppViewController viewController = myApp.getController().getViewController();
			myApp.getView().waitScreen.onVisibleChange.remove(onWaitScreenVisibleChange);
			viewController.getStage().onResize.remove(onStageResize);

			if (myBanner != null) {
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						myBanner.setAdListener(null);
						myBanner = null;
						myTextView.setOnClickListener(null);
					}
				});
			}
		}
	}

    View.OnClickListener onNoAdsClick = new View.OnClickListener() {
        @Override
        public
        void onClick(View v) {
            myApp.getController().openYoWindowUnlimitedStorePage();
        };
    };
	/**
	 * Sets myIsInitialized so dispose knows there are subscriptions to remove.
	 */
	public void afterPreload() {
		final App app = myApp;
		AppViewController viewController = app.getController().getViewController();
		AppView view = app.getView();
		viewController.getStage().onResize.add(onStageResize);
		view.waitScreen.onVisibleChange.add(onWaitScreenVisibleChange);
		myIsInitialized = true;
		
		// The text view is looked up and wired on the main thread, since Android views must be
		// touched there.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				myTextView = (TextView)myApp.findViewById(R.id.ads_remove_text);
				myTextView.setText(RsLocale.get("Remove ads") + "\n" + RsLocale.get("Get Full Version"));
				myTextView.setOnClickListener(onNoAdsClick);
				}
		});
				
		// Called directly, so afterPreload itself must run on the GL thread or update throws.
		update();
		
		
	}


	public void update() {
		// Before the GL thread controller exists there is nothing to check against, so update is
		// skipped.
		if(myApp.glThreadController == null) {
			return;
		}
		// All controller state is read and written on the GL thread; view work is pushed to the
		// main thread below.
		if(Thread.currentThread() != myApp.glThreadController.getThread()) {
			throw new RuntimeException("bad thread, thread=" + Thread.currentThread() + ", glThread=" + myApp.glThreadController.getThread());
		}

		final App app = myApp;
		app.getController();
		AppView view = app.getView();
		
		Stage stage = view.getStage();
		final boolean isPortrait = stage.getWidth() < stage.getHeight();
		boolean portraitChanged = myIsPortraitOrientation != isPortrait;
		if(portraitChanged) {
			myIsPortraitOrientation = isPortrait; 
		}
		
		LicenseManager licenseMan = Host.geti().getModel().getLicenseManager();
		// A banner is wanted only for a free license with no no-ads purchase, after the tutorial
		// is done.
		boolean needBanner = licenseMan.isFree() && !licenseMan.isNoAdsPurchased() && OptionsGeneral.isTutorialComplete();

		// A fresh AdView is built when none exists or the orientation flips, so it loads for the
		// new stage shape.
		if(needBanner && (myBanner == null || portraitChanged)) {
			myIsBannerReceived = false;
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					// The old banner's listener is cleared before removal so it cannot report into
					// the controller for the new one.
					if(myBanner != null) {
						myBanner.setAdListener(null);
						myAdsContainer.removeView(myBanner);
						myBanner = null;
					}
					
					// Create the adView
				    myBanner = new AdView(app);
				    myBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				    myBanner.setAdSize(AdSize.SMART_BANNER);
				    myBanner.setId(BANNER_ID);
				    myBanner.setAdListener(myAdListener);

				    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				    myAdsContainer.addView(myBanner, lp);
				    
					AdRequest adRequest = buildAdRequest();
					myBanner.loadAd(adRequest);
					// Label size is 18 dip in portrait or on tablets, 12 dip in landscape on
					// phones.
					myTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isPortrait || DeviceProfile.isTablet ? 18 : 12);					
				}


			});
		}
		
		if(visible != needBanner) {
			visible = needBanner;
		}
		
		// Shown only when needed, a load result has arrived, and the wait screen is hidden; the
		// runnable is queued only when this flips.
		boolean isBannerShownNew =  needBanner && myIsBannerReceived && !view.waitScreen.isVisible();
		if(isBannerShownNew != myIsBannerShown) {
			myIsBannerShown = isBannerShownNew;

			final boolean showBannerFinal = isBannerShownNew; 
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					if(showBannerFinal) {
						myBanner.setVisibility(View.VISIBLE);
					}
					else if(myBanner != null) {
						myBanner.setVisibility(View.GONE);
					}
				}
			});
		}
		
		// Height is recomputed every update and applied to the container on the main thread when a
		// banner is needed.
		myHeight = AdSize.SMART_BANNER.getHeightInPixels(myApp);
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if(needBanner) {
					myAdsContainer.setVisibility(View.VISIBLE);
					myAdsContainer.getLayoutParams().height = (int)myHeight;
				}
				else {
					myAdsContainer.setVisibility(View.GONE);
				}
				
			}
		});
		
		view.screen.invalidate();
	}

	/**
	 * A plain request with no extra targeting.
	 */
	final AdRequest buildAdRequest() {
	    return new AdRequest.Builder().build();
	  }

	public float getHeight() {
		return myHeight;
	}
}
