/*
 * Builds a widget's own Location, bound to the host's location manager and set to the WidgetInfo's
 * location id. It adds a MomentModel over that location and a sky image picker, all of which
 * controllers read through the getters.
 */
package yo.widget;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.SkyImageIdPicker;

public class WidgetModel {
	private MomentModel myMomentModel;
    private WidgetInfo myInfo;
    private Location myLocation;
	protected SkyImageIdPicker mySkyImageIdPicker;
    
	public WidgetModel(WidgetInfo widgetInfo_) {
        myInfo = widgetInfo_;
        myLocation = new Location("Widget");
        myLocation.setLocationManager(Host.geti().getModel().getLocationManager());
        myLocation.setLocationId(myInfo.locationId);
        myLocation.weather.current.presentationSafeExpirationAge = true;
        myMomentModel = new MomentModel(myLocation, "widget model, id=" + myInfo.id);
        mySkyImageIdPicker = new SkyImageIdPicker();
    }
	
	/**
	 * The moment model is disposed before the location it was built on; afterwards both getters
	 * return null.
	 */
	public void dispose() {
		myMomentModel.dispose();
		myMomentModel = null;
		myLocation.dispose();
		myLocation = null;
	}

	public Location getLocation() {
		return myLocation;
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}

	public WidgetInfo getInfo() {
		return myInfo;
	}

	public SkyImageIdPicker getSkyImageIdPicker() {
		return mySkyImageIdPicker;
	}
	
}
