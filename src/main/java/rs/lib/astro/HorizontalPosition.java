/*
 * Sky direction in degrees: azimuth from north and elevation above the horizon, as
 * EquitorialPosition fills them; toString prints one per line.
 */
package rs.lib.astro;

public class HorizontalPosition {

    public float azimuth;
    public float elevation;

    public HorizontalPosition(float azimuth, float elevation) {
        this.azimuth = azimuth;
        this.elevation = elevation;
    }

    @Override 
    public String toString() {
    	StringBuilder b = new StringBuilder();
    	b.append("azimuth  ").append(azimuth).append("\n");
    	b.append("elevation  ").append(elevation);
    	return b.toString();
    }
}
