package rs.lib.astro;

public class EarthPosition {

    private float myLatitude;
    private float myLongitude;

    public EarthPosition(float latitude, float longitude) {
        myLatitude = latitude;
        myLongitude = longitude;
    }

    public float getLatitude() {
        return myLatitude;
    }

    public float getLongitude() {
        return myLongitude;
    }

    public String formatLatitude() {
        return formatEarthCoordinate(myLatitude) + " " + ((myLatitude < 0) ? "S" : "N");
    }

    public String formatLongitude() {
        return formatEarthCoordinate(myLongitude) + " " + ((myLongitude < 0) ? "W" : "E");
    }

    /**
     * Splits degrees into degrees, minutes and seconds, e.g. 12.5 gives whole 12, min 30, sec 0.
     * All parts use the absolute value; the hemisphere letter carries the sign.
     */
    private String formatEarthCoordinate(float c) {
        int whole, min, sec;
        int total = Math.round(Math.abs(c) * 3600);
        whole = total / 3600;
        min = (total / 60) % 60;
        sec = total % 60;
       return whole + "\u00B0" + zeroPad(min) + "\'" + zeroPad(sec) + "\"";
    }

    /**
     * Prints a number, padded to two characters when it has one digit.
     */
    private static String zeroPad(int n) {
        String s = n + "";
        if (s.length() == 1)
            s = "0" + s;
        return s;
    }

    public boolean isNorthHemisphere() {
        return myLatitude >= 0;
    }

    @Override
    public EarthPosition clone() {
        return new EarthPosition(myLatitude, myLongitude);
    }

    @Override
    public String toString() {
        // NaN in either coordinate marks a position as missing.
        if (Float.isNaN(myLatitude) || Float.isNaN(myLongitude)) return "Missing";
        StringBuilder builder = new StringBuilder();
        builder.append("(lat  ");
        builder.append(myLatitude);
        builder.append(", lon  ");
        builder.append(myLongitude);
        builder.append(")");
        return builder.toString();
    }

}
