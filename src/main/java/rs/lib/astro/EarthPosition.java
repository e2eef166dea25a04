package rs.lib.astro;

import rs.lib.util.MathUtil;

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
     * Minutes and seconds use the absolute remainder.
     */
    private String formatEarthCoordinate(float c) {
        float whole, minutes, min, sec;
        whole = (float)MathUtil.integer(c);
        minutes = Math.abs(c - whole) * 60;
        min = (float)MathUtil.integer(minutes);
        sec = (float)Math.round((minutes - min) * 60);
       return whole + "\u00B0" + zeroPad(min) + "\'" + zeroPad(sec) + "\"";
    }

    /**
     * Pads a one-character string; a float always prints with ".0", so the padding branch never
     * runs.
     */
    private static String zeroPad(float n) {
        String s = n + "";
        if (s.length() == 1)
            s = "0" + s;
        else
            s += "";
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
