package yo.app.view.phone;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.lib.R;
import yo.app.model.AppModel;
import yo.app.view.AppView;
import yo.app.view.InspectorFolderController;
import yo.app.view.screen.AppScreen;
import yo.app.view.screen.ForecastPanelController;
import yo.app.view.screen.Header;
import yo.app.view.screen.HeaderController;
import yo.app.view.screen.InfoPanelController;
import yo.app.view.screen.LiveButtonController;
import yo.app.view.screen.TimeBarController;
import yo.app.view.screen.TimeIndicatorController;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsInspector;
import yo.host.model.options.OptionsUi;
import yo.lib.YoLibrary;
import yo.lib.stage.YoStage;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.TimeIndicator;
import yo.lib.ui.copyrightBar.CopyrightBar;
import yo.lib.ui.eventBox.EventBox;
import yo.lib.ui.forecastPanel.ForecastPanel;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.inspector.phone.PhoneInspector;
import yo.lib.ui.timeBar.TimeBar;

public class AppPhoneScreen extends AppScreen {

	public AppPhoneScreen(App app) {
		super(app);
	}
	
	@Override
	protected void doAfterPreload() {

		// Controllers are created here, before any layout, because doLayout dereferences them
		// without null checks; the first four take the app, the last three take this screen.
		myHeaderController = new HeaderController(myApp);
		myForecastPanelController = new ForecastPanelController(myApp);
		myTimeBarController = new TimeBarController(myApp);
		myTimeIndicatorController = new TimeIndicatorController(myApp);
		myInspectorFolderController = new InspectorFolderController(this);
		myInfoPanelController = new InfoPanelController(this);
		myLiveButtonController = new LiveButtonController(this);

		// The container is added to the top HUD first so the inspector folder can later be
		// inserted at its index, keeping the time bar drawn above the folder.
		myTimeBarContainer = new DisplayObjectContainer();
		getTopHud().addChild(myTimeBarContainer);

		addChild(yostage);
		
		DisplayUtil.nest(this, getHud(), true);

		// Removed again in doDisposeBox, but only if this method ran, since disposal is skipped
		// while myTimeBarController is null.
		Options.geti().onChange.add(onOptionsChange);
	}

	@Override
	protected void doDisposeBox() {
		// A null time bar controller means preload never ran or disposal already happened, so a
		// second dispose call skips the controller cleanup.
		if (myTimeBarController != null) {
			myHeaderController.dispose();
			myHeaderController = null;
			myForecastPanelController.dispose();
			myForecastPanelController= null;
			myTimeBarController.dispose();
			myTimeBarController = null;
			myTimeIndicatorController.dispose();
			myTimeIndicatorController= null;
			myInspectorFolderController.dispose();
			myInfoPanelController.dispose();
			myInfoPanelController = null;
			myLiveButtonController.dispose();
			Options.geti().onChange.remove(onOptionsChange);
		}

		// The screen's own controllers and listener are released before the base class disposes
		// the rest.
		super.doDisposeBox();
	}

	@Override
	protected void doLayout() {
		
		AppModel model = myApp.getModel();
		AppView view = myApp.getView();
		boolean isHudFullyShown = OptionsUi.isFullHud();

		Stage stage = view.getStage();

		float w = this.getWidth(); 
		float h = this.getHeight();
		// A zero-sized screen is logged and skipped before any view is created or moved.
		if (w == 0 || h == 0) {
			D.severe("AppPhoneScreenController.afterPreload(), stage.width=" + w + ", stage.height=" + h);
			return;
		}
		int statusBarOffset = 0;
		// The status bar offset applies only on API 19 or later with system UI visible and
		// immersive mode on; it becomes the full HUD's y when the HUD is fully shown.
		if (Build.VERSION.SDK_INT >= 19 && myApp.isSystemUiVisible() && OptionsGeneral.isImmersiveModeEnabled()) {
			statusBarOffset = myApp.getStatusBarHeight();
		}
		// Spacing is 4 density-scaled pixels, e.g. 8 px at dpiScale 2; margin uses the same value.
		float gap = 4 * DeviceProfile.dpiScale;
		float margin = gap;

		ViewGroup adsContainer = (ViewGroup)myApp.findViewById(R.id.ads_container);
		// Starts at the visible ads container height, then gains the header height, and is
		// reported to the view controller at the end.
		int topUiHeight = 0;
		if (adsContainer.getVisibility() == View.VISIBLE) {
			topUiHeight = adsContainer.getHeight();  
		}

		if (getHud().parent != null && getHud().isVisible()) {
			float topHudHeight = 0;
			Header header = this.header;
			// The header exists only in portrait; once created it is kept and hidden instead of
			// removed.
			boolean headerNeeded = this.stage.isPortraitOrientation() &&  OptionsUi.isComponentVisible("header");
			if (headerNeeded && header == null) {
				header = myHeaderController.createView();
				this.header = header; 
				getTopHud().addChild(header);
			}
			if (header != null) {
				header.setVisible(headerNeeded);
			}

			if (headerNeeded) {
				header.setX(0);
				header.setY((float)Math.floor(topHudHeight));
				// Header height is 112 dp floored, e.g. 168 px at dpiScale 1.5, and it also adds
				// to topUiHeight.
				header.setSize(w, (float)Math.floor(112 * DeviceProfile.dpiScale));
				topHudHeight += header.getHeight();
				topUiHeight += topHudHeight;
			}
			
			boolean isForecastPanelVisible = OptionsUi.isComponentVisible("forecastPanel");
			ForecastPanel forecastPanel = this.forecastPanel;
			if (isForecastPanelVisible && forecastPanel == null) {
				forecastPanel = myForecastPanelController.createView();
				this.forecastPanel = forecastPanel;
				getTopHud().addChild(forecastPanel);
			}
			if (forecastPanel != null) {
				forecastPanel.setVisible(isForecastPanelVisible);
			}
			if (isForecastPanelVisible) {
				// Rounded top corners only in portrait, where the panel sits under the header; in
				// landscape it is the top edge.
				myForecastPanelController.getView().setRoundTop(this.stage.isPortraitOrientation());
				forecastPanel.setWidth(w);
				forecastPanel.validate();
				forecastPanel.setX(0);
				forecastPanel.setY((float)Math.floor(topHudHeight));
				topHudHeight += forecastPanel.getHeight();
			}

			boolean isTimebarVisible = OptionsUi.isComponentVisible("timeBar") && this.stage.isPortraitOrientation();
			TimeBar timeBar = this.timeBar;
			if (isTimebarVisible && timeBar == null) {
				timeBar = myTimeBarController.createView();
				this.timeBar = timeBar;
				myTimeBarContainer.addChild(timeBar);
			}
			if (timeBar != null) {
				timeBar.setVisible(isTimebarVisible);
			}

			if (isTimebarVisible) {
				timeBar.setWidth(w);
				timeBar.validate();
				timeBar.setX(0);
				timeBar.setY((float)Math.floor(topHudHeight));
				topHudHeight += timeBar.getHeight();
			}

			int topHudHeight_ = (int)topHudHeight;
			// The full HUD gets the stacked height; when not fully shown it is lifted off-screen
			// by that height plus 2 dp, e.g. 300 px at dpiScale 2 gives y = -304.
			getFullHud().setSize(getWidth(), topHudHeight);
			float y = statusBarOffset;
			if (!isHudFullyShown) {
				y = (float)Math.floor(-topHudHeight - 2 * DeviceProfile.dpiScale); 
			}
			// Before a resize the HUD animates to its target; after a resize it jumps straight
			// there.
			if (!myWasResized) {
				setFullHudTargetY(y); 
			} else {
				getFullHud().setY(y);
			}

			RsControl infoPanel = myInfoPanelController.view;
			if (infoPanel != null){
				if (infoPanel.parent == null) {
					// show on top
					getTopHud().addChild(infoPanel);
				}
				if (infoPanel.isVisible()) {
					// The info panel is inset by the margin on both sides, and its bottom becomes
					// the new stack height.
					infoPanel.setWidth(getWidth() - 2 * margin);
					infoPanel.validate();
					infoPanel.setX((float)Math.floor(margin));
					infoPanel.setY((float)Math.floor(topHudHeight + gap));
					topHudHeight = (float)Math.floor(infoPanel.getY() + infoPanel.getHeight());
				}
			}

			float bottomHudHeight = 0;
			InspectorFolder inspectorFolder = myInspectorFolderController.getView();
			if (inspectorFolder == null) {
				// Built once, with the phone inspector and temperature indicator sharing the
				// moment model.
				PhoneInspector phoneInspector = new PhoneInspector(model.getMomentModel());
				phoneInspector.setInteractive(true);
				TemperatureIndicator temperatureIndicator = new TemperatureIndicator(model.getMomentModel());
				inspectorFolder = myInspectorFolderController.createView(phoneInspector, temperatureIndicator);
				int index = getTopHud().children.indexOf(myTimeBarContainer);
				getTopHud().addChildAt(inspectorFolder, index);
			}
			if (myWasResized) {
				inspectorFolder.wasRotated();
			}

			if (inspectorFolder != null) {
				inspectorFolder.setVisible(true);
			}
			// The folder turns transparent in landscape or when the HUD is collapsed; the
			// temperature indicator can expand only in portrait with a full HUD and the inspector
			// option off.
			myInspectorFolderController.setTransparent(!this.stage.isPortraitOrientation() || !(isHudFullyShown));
			boolean expandable = (this.stage.isPortraitOrientation() && isHudFullyShown && !OptionsInspector.isVisible());
			TemperatureIndicator temperatureIndicator = myInspectorFolderController.getTemperatureIndicator();
			temperatureIndicator.setExpandable(expandable);
			temperatureIndicator.validate();

			inspectorFolder.setWidth(w);
			inspectorFolder.setStageHorizontalGap((int)margin);
			inspectorFolder.validate();
			inspectorFolder.setX(0);
			inspectorFolder.setY(bottomHudHeight + topHudHeight + gap);

			float inspectorFolderBottom = inspectorFolder.getY() + inspectorFolder.getHeight();
			// The top HUD covers whichever is lower, the folder bottom or the stack, and collapses
			// to zero when the HUD is not fully shown.
			float topHudSize = (inspectorFolderBottom > topHudHeight) ? inspectorFolderBottom : topHudHeight;
			if (!isHudFullyShown) {
				topHudSize = 0;
				bottomHudHeight = 0;
			} else {
				bottomHudHeight = inspectorFolderBottom;
			}

			getTopHud().setSize(this.getWidth(), topHudSize);
			// Default live button y, just below the inspector folder.
			int y2 = (int)(inspectorFolderBottom + gap);
			TimeIndicator timeIndicator = this.timeIndicator;
			if (timeIndicator == null) {
				timeIndicator = myTimeIndicatorController.createView();
				this.timeIndicator = timeIndicator;
				getTopHud().addChild(timeIndicator);
			}
			if (timeIndicator != null) {
				timeIndicator.setVisible(true);
			}
			myTimeIndicatorController.setTransparent(!this.stage.isPortraitOrientation() || !(isHudFullyShown));
			timeIndicator.validate();
			float x;
			// The indicator sits one gap below the stack; e.g. stack 300, gap 8, height 60 gives y
			// 308 and bottom 368.
			float timeIndicatorY = (float)Math.floor(topHudHeight + gap);
			int timeIndicatorBottom = (int)(timeIndicatorY + timeIndicator.getHeight());
			if (timeIndicatorBottom > bottomHudHeight) {
				bottomHudHeight = timeIndicatorBottom; 
			}

			// With a full HUD and an open folder the indicator slides off the left edge; otherwise
			// it stays at the margin and the live button moves below it, e.g. y2 = 368 + 8 = 376.
			if(isHudFullyShown && inspectorFolder.isOpen()) {
				x = -timeIndicator.getWidth();
			} else {
				x = margin;
				y2 = (int)(timeIndicatorBottom + gap);
			}
			myTimeIndicatorController.setTargetX(x);
			myTimeIndicatorController.setTargetY(timeIndicatorY);
			// The live button always uses the floored margin, whatever x the time indicator got.
			x = (float)Math.floor(margin);

			// Start of the area below all HUD parts; the live button, if shown, moves it further
			// down.
			float y3 = (float)Math.floor(bottomHudHeight + gap);
			float liveY;

			RsControl liveButton = myLiveButtonController.getView();
			boolean isLiveButtonVisible = myLiveButtonController.isVisible();
			if (isLiveButtonVisible && liveButton == null) {
				liveButton = myLiveButtonController.createView();
				getTopHud().addChild(liveButton);
			}
			boolean wasVisible = false;
			if (liveButton != null) {
				wasVisible = liveButton.isVisible();
				liveButton.setVisible(isLiveButtonVisible);
			}
			if (isLiveButtonVisible) {
				liveY = y2;
				liveButton.validate();
				// A button that just became visible is placed at once so it does not animate in
				// from an old spot; otherwise setTarget moves it.
				if(!wasVisible) {
					liveButton.setX(x);
					liveButton.setY(liveY);
				}
				myLiveButtonController.setTarget(x, liveY);
				// The live button extends the bottom HUD extent to one gap below itself.
				y3 = (int)(liveY + liveButton.getHeight() + gap);
				if (y3 > bottomHudHeight) {
					bottomHudHeight = y3;
				}
			}

			RsControl debugPanel = myDebugPanelController.getView();
			if (debugPanel != null && debugPanel.isVisible()) {
				debugPanel.setX(0);
				// The debug panel stacks under the live button, or under the HUD parts when the
				// button is hidden.
				debugPanel.setY(y3);
				bottomHudHeight = y3 + (debugPanel.getHeight() + gap);
			}
		
		} 

		boolean isCopyrightBarVisible = this.stage.isPortraitOrientation() && !OptionsDebug.isCopyrightBarHidden();
		RsControl myCopyrightBar = this.myCopyrightBar;
		if (isCopyrightBarVisible && myCopyrightBar == null) {
			myCopyrightBar = new CopyrightBar(model.getLocation());
			this.myCopyrightBar = (CopyrightBar)myCopyrightBar;
			addChild(myCopyrightBar);
		}
		if (myCopyrightBar != null) {
			myCopyrightBar.setVisible(isCopyrightBarVisible);
		}

		float copyrightBarHeight = 0;
		if (isCopyrightBarVisible) {
			myCopyrightBar.setWidth(w);
			myCopyrightBar.validate();
			myCopyrightBar.setX(0);
			myCopyrightBar.setY((float)Math.floor(h - myCopyrightBar.getHeight()));
			copyrightBarHeight = myCopyrightBar.getHeight();
		}

		EventBox myEventBox = this.myEventBox;
		if(myEventBox == null) {
			myEventBox = new EventBox(YoLibrary.getThreadInstance().uiAtlas, model.getMomentModel());
			this.myEventBox = myEventBox;
			addChild(myEventBox);
		}
		if (myEventBox != null) {
			myEventBox.setVisible(true);
		}
		myEventBox.validate();
		myEventBox.setX(0);
		myEventBox.setY(0 + h - copyrightBarHeight - myEventBox.getHeight());

		YoStage yostage = view.screen.yostage;
		yostage.getSkyModel().setTopY(this.stage.isPortraitOrientation() ?  250 : 0);
		yostage.setBounds(0, 0, this.getWidth(), stage.getHeight() - 0 - copyrightBarHeight);

		myApp.getController().getViewController().setHeadHeight(topUiHeight);
	}
	
	@Override
	protected void doSetUiEnabled(boolean value) {
		
		// Settings are applied before interactivity changes so the toggled views reflect current
		// options.
		this.apply();
		
		Header header = this.header;
		// Without a header, only the header buttons are skipped; the inspector, forecast panel
		// and time bar are still updated.
		if (header != null) {
			header.getTitle().setInteractive(value);
			header.leftButton.setInteractive(value);
			if (header.rightButton != null)header.rightButton.setInteractive(value);
		}
		
		InspectorFolder inspectorFolder = myInspectorFolderController.getView();
		if (inspectorFolder != null) {
			inspectorFolder.setInteractive(value);
		}

		ForecastPanel forecastPanel = this.forecastPanel;
		// Without a forecast panel, which exists only after being laid out visible once, the time
		// bar keeps its previous interactivity because of this early return.
		if(forecastPanel == null) {
			D.severeStackTrace("forecastPanel is null");
			return;
		}

		forecastPanel.setInteractive(value);
		if (this.timeBar != null) {
			this.timeBar.setInteractive(value);
		}
	}

	/**
	 * Shared by registration in doAfterPreload and removal in doDisposeBox, so the same instance
	 * must be kept.
	 */
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Any options change reapplies settings and triggers a fresh layout, on the screen's
			// thread since options change on the main thread.
			getThreadController().queueEvent(new Runnable() {
				@Override
				public void run() {
					// apply runs before invalidate so the next layout reads the updated settings.
					apply();
					invalidate();
				}
			});
		}};

	public HeaderController getHeaderController() {
		return myHeaderController;
	}

}
