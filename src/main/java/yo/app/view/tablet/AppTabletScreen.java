package yo.app.view.tablet;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;

import yo.app.App;
import yo.app.lib.R;
import yo.app.model.AppModel;
import yo.app.view.InspectorFolderController;
import yo.app.view.screen.AppScreen;
import yo.app.view.screen.ForecastPanelController;
import yo.app.view.screen.HeaderController;
import yo.app.view.screen.InfoPanelController;
import yo.app.view.screen.LiveButtonController;
import yo.app.view.screen.TimeBarController;
import yo.app.view.screen.TimeIndicatorController;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsInspector;
import yo.host.model.options.OptionsUi;
import yo.lib.YoLibrary;
import yo.lib.stage.YoStage;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.copyrightBar.CopyrightBar;
import yo.lib.ui.eventBox.EventBox;
import yo.lib.ui.forecastPanel.ForecastPanel;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.inspector.classic.ClassicInspector;

public class AppTabletScreen extends AppScreen {
	/**
	 * The same instance is added in doAfterPreload and removed in doDisposeBox.
	 */
	private EventListener onOptionsChange = new AppTabletScreenOptionsChangeListener(this);

	public AppTabletScreen(App app) {
		super(app);
	}

	@Override
	protected void doAfterPreload() {
		// doLayout dereferences these controllers without null checks, so it relies on
		// doAfterPreload having run first.
		myHeaderController = new HeaderController(myApp);
		myForecastPanelController = new ForecastPanelController(myApp);
		myTimeBarController = new TimeBarController(myApp);
		myTimeIndicatorController = new TimeIndicatorController(myApp);
		myInspectorFolderController = new InspectorFolderController(this);
		myInfoPanelController = new InfoPanelController(this);
		myLiveButtonController = new LiveButtonController(this);


		// Added before any inspector exists, because doLayout inserts the inspector at this
		// container's index in the top HUD.
		myTimeBarContainer = new DisplayObjectContainer();
		getTopHud().addChild(myTimeBarContainer);

		YoStage yostage = this.yostage;
		addChild(yostage);
		yostage.setVisible(true);

		DisplayUtil.nest(this, getHud(), true);

		Options.geti().onChange.add(onOptionsChange);
    }
	
    @Override
    protected void doDisposeBox() {
		// myTimeBarController serves as the marker that doAfterPreload ran; nulling it makes a
		// second dispose skip this block.
		if (myTimeBarController != null) {
			myHeaderController.dispose();
			myHeaderController = null;
			myForecastPanelController.dispose();
			myForecastPanelController = null;
			myTimeBarController.dispose();
			myTimeBarController = null;
			myTimeIndicatorController.dispose();
			myTimeIndicatorController = null;
			myInspectorFolderController.dispose();
			myInfoPanelController.dispose();
			myInfoPanelController = null;
			myLiveButtonController.dispose();

			Options.geti().onChange.remove(onOptionsChange);
		}

        // The base disposal runs whether or not the controllers were created.
        super.doDisposeBox();
    }

	/**
	 * Validates and positions controls.
	 */
	@Override
	protected void doLayout() {
		AppModel model = myApp.getModel();
		boolean fullHudVisible = OptionsUi.isFullHud();

		// if we are called too early skip before stage got width,height

		if (yostage == null) {
			D.severe("View, yostage missing");
			return;
		}

		float stageWidth = getWidth();
		float stageHeight = getHeight();
		// Nothing is positioned while either dimension is zero.
		if (stageWidth == 0 || stageHeight == 0) {
			D.severe("AppTabletScreenController.afterPreload(), stage.width=" + stageWidth + ", stage.height=" + stageHeight);
			return;
		}

		// Only on API 19 or newer, with system UI visible and immersive mode enabled, does the
		// status bar height offset the full HUD; otherwise it stays at the top.
		int systemUiHeight = 0;
		if (Build.VERSION.SDK_INT >= 19) {
			if (myApp.isSystemUiVisible()) {
				if (OptionsGeneral.isImmersiveModeEnabled()) systemUiHeight = myApp.getStatusBarHeight();
			}
		}

		// p is the running y offset down the HUD. gap is 4 dp, e.g. 8 px at dpiScale 2, and pr
		// uses it as the horizontal inset.
		float p = 0;
		float gap = 4 * DeviceProfile.dpiScale;
		float pr = gap;
		// headHeight adds the ads container height to the header part of p, and is reported to the
		// view controller at the end.
		int headHeight = 0;

		// ads position
		ViewGroup adsContainer = (ViewGroup)myApp.findViewById(R.id.ads_container);
		if (adsContainer.getVisibility() == View.VISIBLE) headHeight += adsContainer.getHeight();

		if (this.getHud().parent != null && this.getHud().isVisible()) {
			if (D.NATIVE_ACTION_BAR) {
				// calculate stub for the header (it resides in the ActionBar)
				ActionBar actionBar = getApp().getSupportActionBar();
				// With the native action bar and the full HUD shown, p starts below the bar: e.g.
				// an action bar size of 112 px at dpiScale 2 gives p = 132.
				if (fullHudVisible) {
					TypedValue tv = new TypedValue();
					if (myApp.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
						p = TypedValue.complexToDimensionPixelSize(tv.data, getApp().getResources().getDisplayMetrics());
						p += 10 * DeviceProfile.dpiScale;
					}
					actionBar.getHeight();
				}
			}

			// position header, temperature indicator, summary controls

			RsControl headerView = myHeaderController.getView();
			// This screen draws its own header only when the native action bar is not in use.
			boolean isHeaderVisible = OptionsUi.isComponentVisible("header") && !D.NATIVE_ACTION_BAR;
			
			if (isHeaderVisible && headerView == null) {
				headerView = header = myHeaderController.createView();
				getTopHud().addChild(headerView);
			}
			
			if (headerView != null) headerView.setVisible(isHeaderVisible);
			
			if (isHeaderVisible) {
				headerView.setX(0);
				headerView.setY((float)Math.floor(p));
				
				// The header is given a height of 128 dp, floored, e.g. 256 px at dpiScale 2.
				headerView.setSize(stageWidth, (float)Math.floor(128 * DeviceProfile.dpiScale));
				
				p += headerView.getHeight();
			}

			// Taken before the forecast panel is added, so headHeight counts only the action bar
			// stub and header.
			headHeight += p;

            // forecast panel position
			ForecastPanel forecastView = myForecastPanelController.getView();
			boolean isForecastPanelVisible = OptionsUi.isComponentVisible("forecastPanel");

			if (isForecastPanelVisible && forecastView == null) {
				forecastView = forecastPanel = myForecastPanelController.createView();
				getTopHud().addChild(forecastView);
			}

			if (forecastView != null) forecastView.setVisible(isForecastPanelVisible);
			
			if (isForecastPanelVisible) {
				myForecastPanelController.getView().setRoundTop(stage.isPortraitOrientation());
				forecastView.setWidth(stageWidth);
				// Validating after setWidth lets getHeight reflect the new width before p
				// advances.
				forecastView.validate();
				forecastView.setX(0);
				forecastView.setY((float)Math.floor(p));
				p += forecastView.getHeight();
			}
			
			// time bar position and action
			RsControl timeBarView = myTimeBarController.getView();
			boolean isTimeBarVisible = OptionsUi.isComponentVisible("timeBar");
			
			if (isTimeBarVisible && timeBarView == null) {

				// The time bar lives in myTimeBarContainer rather than directly in the top HUD,
				// which keeps it above the inspector inserted at the container's index.
				timeBarView = timeBar = myTimeBarController.createView();

                myTimeBarContainer.addChild(timeBarView);
			}

			if (timeBarView != null) timeBarView.setVisible(isTimeBarVisible);
			
			if (isTimeBarVisible) {
				timeBarView.setWidth(stageWidth);
				timeBarView.validate();
				timeBarView.setX(0);
				timeBarView.setY((float)Math.floor(p));
				
				p += timeBarView.getHeight();
			}
			
			// position full hud container
			float fullHudHeight = p;
			
			// The full HUD height is p at this point: action bar stub, header, forecast panel and
			// time bar.
			getFullHud().setSize(stageWidth, fullHudHeight);

            float ty = systemUiHeight;
			// A hidden full HUD is moved above the top edge by its own height plus 1 dp, e.g.
			// height 300 at dpiScale 2 gives y = -302.
			if (!fullHudVisible) {
				ty = (float)Math.floor(-fullHudHeight - 1*DeviceProfile.dpiScale);
            }

            // Before any resize the y goes through setFullHudTargetY; after a resize it is set
            // directly on the full HUD.
            if (!myWasResized) {
                setFullHudTargetY(ty);
            } else {
                getFullHud().setY(ty);
            }

			//
			// derivative panels
			//
			
			// y position going down

			RsControl infoPanelView = myInfoPanelController.view;
			// The info panel is laid out only when its controller already has a view; it is
			// attached to the top HUD the first time it is seen.
			if (infoPanelView != null) {

				if (infoPanelView.parent == null) {
					getTopHud().addChild(infoPanelView);
				}

				if (infoPanelView.isVisible()) {

					// The panel is validated both before and after the width change; its height is
					// read after the second validation.
					infoPanelView.validate();
					infoPanelView.setWidth(stageWidth);
					infoPanelView.validate();

					infoPanelView.setX(0);
					infoPanelView.setY((float)Math.floor(p+gap));
					p = infoPanelView.getY() + infoPanelView.getHeight();
				}
			}

			// The top HUD height covers everything down to the info panel.
			getTopHud().setSize(stageWidth, p);

			// inspector folder position

			InspectorFolder inspectorView = myInspectorFolderController.getView();
			// Created once: a ClassicInspector and a temperature indicator, both fed by the moment
			// model, wrapped by the folder controller.
			if (inspectorView == null) {

                ClassicInspector inspectorDialog = new ClassicInspector(model.getMomentModel());

                inspectorDialog.allowClip = HostModel.ALLOW_CLIP;

                inspectorDialog.setInteractive(true);

				TemperatureIndicator temperatureIndicator = new TemperatureIndicator(model.getMomentModel());
				inspectorView = myInspectorFolderController.createView(inspectorDialog, temperatureIndicator);

                // insert below the time bar container
                int insertPosition = getTopHud().children.indexOf(myTimeBarContainer);
				getTopHud().addChildAt(inspectorView, insertPosition);
			}

            // After a resize the inspector is told so through wasRotated.
            if (myWasResized) {
                inspectorView.wasRotated();
            }

			if (inspectorView != null) {
				inspectorView.setVisible(true);
			}

			myInspectorFolderController.setTransparent(!fullHudVisible);

			// The temperature indicator can expand only while the full HUD is shown and the
			// inspector option is off.
			boolean inspectorExpandable = fullHudVisible && !OptionsInspector.isVisible();

			myInspectorFolderController.getTemperatureIndicator().setExpandable(inspectorExpandable);

			inspectorView.setWidth(stageWidth);
			inspectorView.setStageHorizontalGap((int)pr);
			inspectorView.validate();
			inspectorView.setX(0);
			inspectorView.setY(p+gap);

			// fullHudBottom tracks the lowest HUD control; when the full HUD is hidden it starts
			// at 0, so only the time indicator and live button can raise it.
			float fullHudBottom = inspectorView.getY() + inspectorView.getHeight();
			if (!fullHudVisible) fullHudBottom = 0;
			
			// time indicator position

			int topPanelsHeight = (int)(inspectorView.getY() + inspectorView.getHeight());

			RsControl timeIndicatorView = myTimeIndicatorController.getView();
			if (timeIndicatorView == null) {
				timeIndicatorView = myTimeIndicatorController.createView();
				getTopHud().addChild(timeIndicatorView);
			}
			
			if (timeIndicatorView != null) timeIndicatorView.setVisible(true);

			myTimeIndicatorController.setTransparent(!fullHudVisible);
			
			timeIndicatorView.validate();
			
			timeIndicatorView.setX((float)Math.floor(pr));
			float timeIndicatorY;
			// p was not advanced past the inspector, so the time indicator gets the same y as the
			// inspector, p + gap.
			timeIndicatorY = (float)Math.floor(p+gap);
			myTimeIndicatorController.setTargetY(timeIndicatorY);
			
			float topHudHeight = timeIndicatorY+timeIndicatorView.getHeight();
			if (topHudHeight>fullHudBottom) fullHudBottom = topHudHeight;
			
			// live button position

			p = (float)Math.floor(topHudHeight + gap);

			float liveButtonY = (int)(topHudHeight + gap);
			float liveButtonX = (float)Math.floor(pr);
			
			RsControl liveButtonView = myLiveButtonController.getView();
			
			boolean isLiveButtonVisible = myLiveButtonController.isVisible();
			if (isLiveButtonVisible && liveButtonView == null) {
				// create it
				liveButtonView = myLiveButtonController.createView();
				
				getTopHud().addChild(liveButtonView);
			}
			
			// Records whether the button was visible before this layout; only a previously hidden
			// button is placed at once, while a visible one is just given a new target.
			boolean isLiveButtonInited = false;
			if (liveButtonView != null) {
				isLiveButtonInited = liveButtonView.isVisible();
				liveButtonView.setVisible(isLiveButtonVisible);
			}
			
			if (isLiveButtonVisible) {
				
				liveButtonView.validate();
				
				// place immediately only when the button was hidden before
				if (!isLiveButtonInited) {
					liveButtonView.setX(liveButtonX);
					liveButtonView.setY(liveButtonY);
				}
				
				myLiveButtonController.setTarget(liveButtonX, liveButtonY);
				
				// p moves below the live button, and fullHudBottom is raised if the button reaches
				// lower.
				p = liveButtonY + liveButtonView.getHeight() + gap;
				if (p > fullHudBottom) fullHudBottom = p;
				
			}
			
			// debug panel position

			RsControl debugView = myDebugPanelController.getView();
			// The debug panel is placed at the current p without the extra gap used above it.
			if (debugView != null && debugView.isVisible()) {

				debugView.setX(0);
				debugView.setY(p);

				p = p + debugView.getHeight() + gap;
			}
			
			// The HUD height is the lowest control bottom found above, not p.
			getHud().setSize(stageWidth, fullHudBottom);
        }
		
		// copyright
		
		boolean isCopyrightVisible = !OptionsDebug.isCopyrightHidden();
		
		RsControl copyrightView = myCopyrightBar;
		if (isCopyrightVisible && copyrightView == null) {
			
			copyrightView = myCopyrightBar = new CopyrightBar(model.getLocation());
			addChild(copyrightView);
		}
		
		if (copyrightView != null) copyrightView.setVisible(isCopyrightVisible);
		
		float copyrightTop = 0;
		if (isCopyrightVisible) {
			
			copyrightView.setWidth(stageWidth);
			copyrightView.validate();

			copyrightView.setX(0);
			copyrightView.setY(getHeight() - copyrightView.getHeight());
			copyrightTop += copyrightView.getHeight();
        }
		
		// event box
		
		RsControl eventBoxView = myEventBox;
		if (eventBoxView == null) {
			
			eventBoxView = myEventBox = new EventBox(YoLibrary.getThreadInstance().uiAtlas, model.getMomentModel());
			addChild(eventBoxView);
		}
		
		if (eventBoxView != null) eventBoxView.setVisible(true);
		
		eventBoxView.validate();
		
		eventBoxView.setX(0);
		eventBoxView.setY(0 + getHeight() - copyrightTop - eventBoxView.getHeight());
		
		// yostage - validate & set controls area
		
		yostage.getSkyModel().setTopY(200 * DeviceProfile.dpiScale);
		yostage.setBounds(0, 0, stageWidth, getHeight() - 0 - copyrightTop);

		// call view controller to set area for the header
		myApp.getController().getViewController().setHeadHeight(headHeight);
	}




	/**
     * Setup controls accessibility.
     */
    @Override
    protected void doSetUiEnabled(boolean flag) {
		apply();
        // Without a header, for example with the native action bar, only the header controls are
        // skipped; the forecast panel and inspector are still updated.
        if (header != null) {
			header.getTitle().setInteractive(flag);
			header.leftButton.setEnabled(flag);
			header.rightButton.setEnabled(flag);
		}

        InspectorFolder inspectorView = myInspectorFolderController.getView();
        if (inspectorView != null) inspectorView.setInteractive(flag);
        
        // forecast panel
		if (this.forecastPanel == null) {
			D.severeStackTrace("forecastPanel is null");
			return;
		}
		this.forecastPanel.setInteractive(flag);
		if (timeBar != null) timeBar.setInteractive(flag);
	}
}
