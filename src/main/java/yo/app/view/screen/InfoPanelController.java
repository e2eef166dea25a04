/*
 * Builds a skinned vertical panel that holds the weather state panel and, while the landscape
 * reports an error, a text line with that error. Each child is nested only while it should show.
 * invalidate lays out the panel and host again and hides the whole panel when it has no children.
 * The controller follows the stage's current landscape, moving its error listener whenever the
 * landscape changes, and dispose removes those listeners.
 */
package yo.app.view.screen;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;

import yo.app.model.AppModel;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.weather.WeatherStatePanel;

public class InfoPanelController {
	public InfoPanelController(AppScreen host) {
        myHost = host;
		
        AppModel model = host.getApp().getModel();
        
        VerticalLayout layout = new VerticalLayout();
        RsFlowContainer container = new RsFlowContainer(layout);
		layout.setHorizontalAlign(5);
        layout.setGap(2 * DeviceProfile.dpiScale);
        
		RsSkinnedContainer myPanel = new RsSkinnedContainer(container);
        myPanel.name = "info-panel";
        view = myPanel;
		
		MomentModel momentModel = model.getMomentModel(); 
        myWeatherStatePanel = new WeatherStatePanel(momentModel);
		myWeatherStatePanel.update();
		myWeatherStatePanel.showWeatherExpiredWarning = true;
		myWeatherStatePanel.onVisibleChange.add(onWeatherStatePanelVisibleChange);
		// The weather panel is added only if it is currently visible;
		// onWeatherStatePanelVisibleChange nests or removes it again when that changes.
		DisplayUtil.nest(myPanel.getContent(), myWeatherStatePanel, myWeatherStatePanel.isVisible());
		
		// Requires the host's yostage to be set and to hold a landscape when the controller is
		// built.
		YoStage stage = host.yostage;
		stage.onLandscapeChange.add(onLandscapeChange);
		Landscape landscape = stage.getLandscape();
		myTrackedLandscape = landscape;
		landscape.onContentErrorChange.add(onLandscapeContentErrorChange);
		updateLandscapeErrorTxt();
		
		// Hides the panel straight away if neither the weather panel nor an error line was added.
		validateVisibility();
	}
	
	public void dispose() {
        myHost.yostage.onLandscapeChange.remove(onLandscapeChange);
		if(myTrackedLandscape != null) {
			myTrackedLandscape.onContentErrorChange.remove(onLandscapeContentErrorChange);
		}
	}
	
	EventListener onLandscapeContentErrorChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			updateLandscapeErrorTxt();
		}
	};
	
	private EventListener onLandscapeChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
            Landscape landscape = myHost.yostage.getLandscape();
			// The listener moves to the new landscape, so errors from a replaced landscape no
			// longer reach this panel.
			if(myTrackedLandscape != null) {
				myTrackedLandscape.onContentErrorChange.remove(onLandscapeContentErrorChange);
			}
			myTrackedLandscape = landscape;
			if(myTrackedLandscape != null) {
				myTrackedLandscape.onContentErrorChange.add(onLandscapeContentErrorChange);
			}
			updateLandscapeErrorTxt();
		}
	}; 
	
	final void updateLandscapeErrorTxt() {
		YoStage yostage = myHost.yostage;
		// An error from the stage itself takes precedence; the landscape's content error is used
		// only when there is none.
		Exception error = yostage.getLandscapeError();
		if(error == null) {
			error = yostage.getLandscape().getContentError();
		}
		boolean hasError = error != null;
		boolean isVisible = myLandscapeErrorTxt != null && myLandscapeErrorTxt.parent != null;
		// Returns when the presence of the error line already matches whether there is an error;
		// an error that stays set keeps the text it was shown with.
		if(isVisible == hasError) return;
		RsControl container = ((RsSkinnedContainer)view).getContent();
		if(hasError) {
			BitmapText tf = myLandscapeErrorTxt;
			// The text field is created once and reused across error and no-error cycles.
			if(tf == null) {
				tf = DisplayUtil.createSimpleTextField("medium");
				myLandscapeErrorTxt = tf;
			}
			container.addChild(tf);
			// Both the word Landscape and the error message go through the locale lookup.
			tf.setText(RsLocale.get("Landscape") + ": " + RsLocale.get(error.getMessage()));
		}
		else if(myLandscapeErrorTxt != null) {
			container.removeChild(myLandscapeErrorTxt);
		}
		invalidate();
	}

	WeatherStatePanel myWeatherStatePanel;
	private EventListener onWeatherStatePanelVisibleChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			DisplayUtil.nest(((RsSkinnedContainer)view).getContent(), myWeatherStatePanel, myWeatherStatePanel.isVisible());
			invalidate();
		}
	};
	
	
	
    public RsControl view;
    
    private void validateVisibility() {
        
        // The panel is visible only while its content has at least one child.
        boolean visible = ((RsSkinnedContainer)view).getContent().children.size() != 0;
        view.setVisible(visible);
    }

    Landscape myTrackedLandscape;
	private BitmapText myLandscapeErrorTxt;
    final void invalidate() {
        // Invalidates from the content outward to the host, then recomputes visibility because
        // children may have been added or removed.
        RsSkinnedContainer childContainer = (RsSkinnedContainer)view;
        childContainer.getContent().invalidate();
        childContainer.invalidate();
        myHost.invalidate();
        validateVisibility();
    }
    
    AppScreen myHost;

}
