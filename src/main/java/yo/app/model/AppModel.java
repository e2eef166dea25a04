package yo.app.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;

/**
 * Owns the app's Location, the MomentModel built on it and the landscape manifest; requires Host
 * to be set up before construction.
 */
public class AppModel {
	private Location myLocation = new Location("app");
	private MomentModel myMomentModel;
	private LandscapeManifestModel myLandscapeManifestModel = new LandscapeManifestModel();
	
	public AppModel () {
		// The location manager must be attached before the MomentModel is built from this
		// location.
		myLocation.setLocationManager(Host.geti().getModel().getLocationManager());
		myLocation.weather.current.presentationSafeExpirationAge = true;
		myMomentModel = new MomentModel(myLocation, "main moment model");
	}
	public Location getLocation () {
		return myLocation;
	}
	
	public MomentModel getMomentModel () {
		return myMomentModel;
	}

	public LandscapeManifestModel getLandscapeManifestModel () {
		return myLandscapeManifestModel;
	}

	/**
	 * Shows the selected location at the moment; a first start has no selection yet, and the home
	 * location is shown.
	 */
	public void load () {
		LocationManager manager = Host.geti().getModel().getLocationManager();
		if (manager.getSelectedId() == null) manager.setSelectedId(Location.ID_HOME);
		myLocation.setLocationId(manager.getSelectedId());
		myMomentModel.apply();
	}

}
