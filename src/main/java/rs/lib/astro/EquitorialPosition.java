/*
 * Holds right ascension and declination in radians and converts them to a horizontal position for
 * an observer. toHorizontalPosition takes latitude and longitude in degrees and an MJD, forms the
 * hour angle from sidereal time, and writes azimuth and elevation in degrees into the caller's
 * object.
 */
package rs.lib.astro;

public class EquitorialPosition {
    public float rightAscension;
    public float declination;

    public EquitorialPosition(float rightAscension, float declination) {
        this.rightAscension = rightAscension;
        this.declination = declination;
    }

    public HorizontalPosition toHorizontalPosition(EarthPosition geographicPosition, float gmt, HorizontalPosition hp) {
    	double phi = geographicPosition.getLatitude();
    	double lambda = geographicPosition.getLongitude();
        double gmst = UTCDate.GMST(gmt);
        // Adding east longitude to GMST gives local sidereal time.
        double SiderealTime = gmst + AstroUtil.toRadians(lambda);
    	double cos_phi = Math.cos(AstroUtil.toRadians(phi));
    	double sin_phi = Math.sin(AstroUtil.toRadians(phi));
    	double hour_angle = SiderealTime - rightAscension;
    	double cos_hour_angle = Math.cos(hour_angle);
    	double sin_hour_angle = Math.sin(hour_angle);
    	double cos_declination = Math.cos(declination);
    	double sin_declination = Math.sin(declination);
    	
    	// Unit vector in horizon axes: x toward the south, y toward the west, z toward the zenith.
    	double horizon_coords_x = cos_hour_angle * cos_declination * sin_phi - sin_declination * cos_phi;
    	double horizon_coords_y = cos_declination * sin_hour_angle;
    	double horizon_coords_z = cos_phi * (cos_hour_angle * cos_declination) + sin_declination * sin_phi;
    	double azimuth  = Math.atan2(horizon_coords_y, horizon_coords_x);
    	
    	// Turns the angle measured from south into one measured from north; a body due south gives
    	// atan2 0 and so 180°.
    	azimuth = azimuth > Math.PI ? azimuth - Math.PI : azimuth + Math.PI;
    	
    	double elevation = Math.atan2(horizon_coords_z, Math.sqrt(horizon_coords_x * horizon_coords_x + horizon_coords_y * horizon_coords_y));
    	
        hp.azimuth = (float)AstroUtil.toDegrees(azimuth);
        hp.elevation = (float)AstroUtil.toDegrees(elevation);

        return hp;
    }
}
