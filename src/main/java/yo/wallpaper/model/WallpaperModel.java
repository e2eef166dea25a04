package yo.wallpaper.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * Owns the wallpaper's Location and the MomentModel built on it; requires Host to be set up before
 * construction.
 */
public class WallpaperModel {
	private Location myLocation = new Location("wallpaper");
	private MomentModel myMomentModel;

	public WallpaperModel() {
		// The location manager must be attached before the MomentModel is built from this
		// location.
		myLocation.setLocationManager(Host.geti().getModel().getLocationManager());
		myLocation.weather.current.presentationSafeExpirationAge = true;
		// Built last, from the location once it is fully set up.
		myMomentModel = new MomentModel(myLocation, "wallpaper moment model");
	}

	public Location getLocation() {
		return myLocation;
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}
}
