/*
 * Links a TimeBar to the moment model in both directions, to the stage's ambient light and to the
 * license. The bar keeps its own Moment copy. Model moment changes are copied in while the copy's
 * listener is detached, and user edits to the copy stop stage touch handling and are pushed to the
 * moment controller as the instant moment. License changes are queued onto the GL thread to update
 * the limited-day count.
 */
package yo.app.view.screen;

import rs.lib.D;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;

import yo.app.App;
import yo.app.AppController;
import yo.app.model.AppModel;
import yo.app.view.AppView;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.lib.ui.timeBar.TimeBar;

public class TimeBarController {

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateBarLight();
		}
	};
	private EventListener onMomentChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// The copy is kept from echoing back to the model, as in createView().
			Moment moment = myView.getMoment();
			moment.onChange.remove(onViewMomentChange);
			myView.setMoment((Moment)event.getData());
			moment.onChange.add(onViewMomentChange);
		}
	};
	TimeBar myView;
	
	/**
	 * Fires when the user moves the bar's own moment: it first stops any stage touch interaction,
	 * then hands the bar's moment to the moment controller.
	 */
	EventListener onViewMomentChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			AppController c = myApp.getController();
			c.getViewController().getStageTouchController().stop();
			Moment moment = myView.getMoment();
			c.getMomentController().setInstantMoment(moment);
		}
	};
	App myApp;

	public TimeBarController(App app) {
		myApp = app;
	}
	public TimeBar createView() {
		AppModel model = myApp.getModel();
		AppView view = myApp.getView();
		
		myView = new TimeBar(model.getLocation(), model.getMomentModel());
		
		view.screen.yostage.getStageModel().onChange.add(onStageModelChange);
		// The stage and moment listeners are added before the first sync, so changes arriving
		// after this point are not missed.
		model.getMomentModel().moment.onChange.add(onMomentChange);
		
		// The copy is filled before its listener is attached, so this first assign is not pushed
		// back to the model.
		myView.getMoment().assign(model.getMomentModel().moment);
		myView.getMoment().onChange.add(onViewMomentChange);
		updateBarLight();
		reflectLicense();
		
		LicenseManager lm = Host.geti().getModel().getLicenseManager();
		// Added after reflectLicense() has applied the current license synchronously.
		lm.onChange.add(onLicenseChange);

		return myView;
	}
	
	public void dispose() {
		LicenseManager lm = Host.geti().getModel().getLicenseManager();
		// The license listener is removed in every case; the others only when createView() has
		// run.
		lm.onChange.remove(onLicenseChange);
		
		if (myView != null) {
			myView.getMoment().onChange.remove(onViewMomentChange);
			AppModel model = myApp.getModel();
			model.getMomentModel().moment.onChange.remove(onMomentChange);
			AppView view = myApp.getView();
			view.screen.yostage.getStageModel().onChange.remove(onStageModelChange);
		}
	}
	
	final void reflectLicense() {

		LicenseManager lm = Host.geti().getModel().getLicenseManager();
		// -1 stands for no limit; only a free license passes its day count.
		int limit = -1;
		if (lm.isFree()) limit = lm.getLimitedDaysCount();
		myView.setLimitedDayCount(limit);

	}

	final void updateBarLight() {
		AppView view = myApp.getView();
		if (view == null) {
			D.severe("TimeBarController.updateBarLight(), view is null");
		}
		// The bar is tinted with the stage's current ambient light color.
		int light = view.screen.yostage.getModel().light.getAmbientLightColor();
		myView.setLight(light);
	}
	
	public RsControl getView() {
		return myView;
	}
	
	private EventListener onLicenseChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// the licence changes on the main thread; the bar lives on the GL thread
			myApp.glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					reflectLicense();
				}
			});
		}
	};
}
