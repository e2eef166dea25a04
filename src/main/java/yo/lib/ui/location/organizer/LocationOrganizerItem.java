package yo.lib.ui.location.organizer;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

/**
 * A row of the location organizer: a location id with its name, as LocationInfoCollection knows it.
 */
public class LocationOrganizerItem {
	public String locationId;
	public String name;

	/**
	 * The separate home row, shown first.
	 */
	public boolean home;

	/**
	 * The row is the home location, marked in the list.
	 */
	public boolean homeMark;

	/**
	 * An id the collection does not know shows as the id itself.
	 */
	public LocationOrganizerItem(String locationId) {
		this.locationId = locationId;
		// The name is read once, here, so a later rename in the collection shows only in items
		// made afterwards.
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		name = info != null ? info.getName() : locationId;
	}

	/**
	 * ArrayAdapter uses this text wherever it treats an item as a string, for example when
	 * filtering.
	 */
	public String toString() {
		return name;
	}
}
