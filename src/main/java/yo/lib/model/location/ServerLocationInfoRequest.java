package yo.lib.model.location;

/**
 * What ServerLocationInfoLoadTask asks the location server for: a location by id, or the location
 * nearest to a point given by latitude and longitude.
 */
public class ServerLocationInfoRequest {
	private String myId;
	/**
	 * NaN marks missing coordinates. The id constructor leaves both NaN.
	 */
	private double myLatitude = Double.NaN;
	private double myLongitude = Double.NaN;
	private boolean myIsForceUpdate = false;

	public ServerLocationInfoRequest(String id) {
		// An id request has no coordinates, so haveCoordinates() is false.
		myId = id;
	}

	public ServerLocationInfoRequest(double latitude, double longitude) {
		myLatitude = latitude;
		// A coordinate request has a null id.
		myLongitude = longitude;
	}

	public String getId() {
		return myId;
	}

	public double getLatitude() {
		return myLatitude;
	}

	public double getLongitude() {
		return myLongitude;
	}

	public boolean haveCoordinates() {
		// Both must be set. A single NaN counts as no coordinates.
		return !Double.isNaN(myLatitude) && !Double.isNaN(myLongitude);
	}

	/**
	 * Force update asks the server to bypass its caches.
	 */
	public void setForceUpdate(boolean value) {
		myIsForceUpdate = value;
	}

	public boolean isForceUpdate() {
		return myIsForceUpdate;
	}

	public String toString() {
		return "id=" + myId + ", latitude=" + myLatitude + ", longitude=" + myLongitude + ", forceUpdate=" + myIsForceUpdate;
	}
}
