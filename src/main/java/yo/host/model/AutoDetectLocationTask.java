package yo.host.model;

import rs.lib.task.TaskEvent;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationRequestTask;

/**
 * Detect location using GeoLocationMonitor. If location found - add it and set it as the user home.
 * The home location is then selected as the current one.
 */
public class AutoDetectLocationTask extends GeoLocationRequestTask {
	public AutoDetectLocationTask() {
		super(Host.geti().getModel().getLocationManager().getGeoLocationMonitor());
	}
	
	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
		HostModel model = Host.geti().getModel();
		LocationInfo info = locationInfo;
		
		LocationManager lm = model.getLocationManager();
		// A detected location is added at the front of the list if new and becomes the user home;
		// with no result the home is left unchanged.
		if (info != null) {
			info.setIsAutoDetected(true);
			String geoId = info.getId();
			if (!lm.have(geoId)) {
				lm.addAt(geoId, 0);
			}
			lm.setUserHomeId(geoId);
		} else {
			LocationConstants.NEW_YORK_INFO.getId();
		}
		// The home is selected in either case, whether detection succeeded or not.
		lm.setSelectedId(Location.ID_HOME);
		lm.apply();
		Options.geti().invalidate();
	}
}
