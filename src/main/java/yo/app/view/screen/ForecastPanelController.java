/*
 * Keeps the forecast panel's selected moment and the app model's moment in step in both
 * directions, and limits the panel's days according to the license. createView must run before any
 * listener fires, because it creates the view that the listeners and reflectLicense write to.
 * Model changes are copied into the view while a flag makes the view listener ignore that echo.
 * User changes in the view stop stage touch handling and are written into the model.
 */
package yo.app.view.screen;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.App;
import yo.app.model.AppModel;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.lib.ui.forecastPanel.ForecastPanel;

public class ForecastPanelController {
	public ForecastPanelController(App app) {
		myApp = app;
	}
	
	public void dispose() {
		if (myView != null) {
            Host.geti().getModel().getLicenseManager().onChange.remove(onLicenseChange);
			myView.getMoment().onChange.remove(onViewMomentChange);
			myView.dispose();
			myView = null;
		}
	}

	public ForecastPanel createView() {
		AppModel model = myApp.getModel();
		model.getMomentModel().moment.onChange.add(onModelMomentChange);
        
		myView = new ForecastPanel(model.getLocation());
		myView.setAutoSwipeToSelection(true);
		myView.getMoment().onChange.add(onViewMomentChange);
		// The flag is still true from its initial value here, so this first copy is not written
		// back into the model.
		myView.getMoment().assign(model.getMomentModel().moment);
		myMomentModelProcessing = false;

        reflectLicense();
        Host.geti().getModel().getLicenseManager().onChange.add(onLicenseChange);
		return myView;
	}

	private EventListener onModelMomentChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// The flag is set around the copy so that onViewMomentChange, which assign fires,
			// skips writing the same moment back.
			myMomentModelProcessing = true;
			myView.getMoment().assign(myApp.getModel().getMomentModel().moment);
			myMomentModelProcessing = false;
		}
	};

	private EventListener onViewMomentChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			if (myMomentModelProcessing) return;
			myApp.getController().getViewController().getStageTouchController().stop();
			myApp.getModel().getMomentModel().moment.assign(myView.getMoment());
		}
	};
    
    private EventListener onLicenseChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // the licence changes on the main thread; the panel lives on the GL thread
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    reflectLicense();
                }
            });
        }
    };

    final void reflectLicense() {
        LicenseManager lm = Host.geti().getModel().getLicenseManager();
        // A value of -1 leaves the panel unlimited when the license is not free; a free license
        // caps the panel at the manager's limited day count.
        int limitDayCount = -1;
        if (lm.isFree()) limitDayCount = lm.getLimitedDaysCount();
        myView.setLimitedDayCount(limitDayCount);
    }
        
	ForecastPanel myView;

	public ForecastPanel getView() {
		return myView;
	}
	
	App myApp;

	/**
	 * This service flag is used to avoid processing of view change to model change and then model change back to view.
	 */
	boolean myMomentModelProcessing = true;

}
