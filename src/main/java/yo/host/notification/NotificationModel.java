/*
 * Holds the location and moment model used by the status-bar notification. The location is wired
 * to the host's location manager, and the moment model is built over that location. dispose()
 * releases both, the moment model first.
 */
package yo.host.notification;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

public class NotificationModel {

	private Location myLocation;
	private MomentModel myMomentModel;

	public NotificationModel() {
		myLocation = new Location("Notification");
		myLocation.setLocationManager(Host.geti().getModel().getLocationManager());
		myLocation.weather.current.presentationSafeExpirationAge = true;

		myMomentModel = new MomentModel(myLocation, "Notification moment model");
	}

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
}
