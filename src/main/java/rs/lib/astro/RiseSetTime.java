/*
 * Finds when the sun or moon crosses an event altitude during one local calendar day at a
 * location. The constructor samples the body's sine altitude, minus the threshold sine, at each
 * local hour. It fits a parabola to each run of three consecutive samples and reads the parabola's
 * zero crossings as rise and set. Times are kept as fractional local hours, and the getters format
 * them.
 */
package rs.lib.astro;

import java.util.Date;

public class RiseSetTime {

    public static final String BODY_SUN = "sun";
    public static final String BODY_MOON = "moon";

    /**
     * Rise and set flags; each matching time field has meaning only when its flag is set.
     */
    private boolean mRises;
    private boolean mSets;
    private float mRiseTime;
    private float mSetTime;

    public RiseSetTime(EarthPosition locationPosition, Date date, float localTimeOffset, String body) {
        UTCDate dt = new UTCDate(date);
        float gmt = dt.getMJD();
        double local_date;
        float rise_time = 0f;
        float set_time = 0f;

        float phi = (float) AstroUtil.toRadians(locationPosition.getLatitude());
        float lambda = (float) AstroUtil.toRadians(locationPosition.getLongitude());

        float cos_phi = (float) Math.cos(phi);
        float sin_phi = (float) Math.sin(phi);

        float time_zone = localTimeOffset;

        // Local midnight expressed in UT: with time_zone 2 and gmt 60000.95, floor(60001.033) -
        // 0.0833 gives 60000.9167.
        local_date  = Math.floor(gmt + time_zone / 24.0) - time_zone / 24.0;

        // The bodies' own rise/set levels; any other body string is taken as an AstroEvents key
        // (a twilight level of the sun).
        float sin_ho = AstroEvents.getSinH0(body == BODY_SUN ? AstroEvents.SUN_RISE_SET
                : body == BODY_MOON ? AstroEvents.MOON_RISE_SET : body);
        float Yesterday = SinAlt(body, local_date, 0, lambda, cos_phi, sin_phi) - sin_ho;
        mRises = false;
        mSets = false;

        // Windows centred on the odd hours 1 to 23, each with its neighbours, cover hours 0 to 24
        // in twelve steps; Yesterday carries the previous window's last sample.
        for (int hour = 1; hour < 25; hour = hour + 2) {
            double today = SinAlt(body, local_date, hour, lambda, cos_phi, sin_phi) - sin_ho;
            double tomorrow 	= SinAlt(body, local_date, hour + 1, lambda, cos_phi, sin_phi) - sin_ho;
            // Parabola y = A x² + B x + C through x = -1, 0 and 1, that is hour-1, hour and
            // hour+1.
            double A = 0.5 * (Yesterday + tomorrow) - today;
            double B = 0.5 * (tomorrow - Yesterday);
            double C = today;
            float xe 		= (float) (-B / (2.0 * A));
            float ye 		= (float) ((A * xe + B) * xe + C);
            float roots = 0;
            double delta 	= B * B - 4.0 * A * C;
            if (delta >= 0.0) {
                // The roots lie at xe ± dx, so rise_time holds the earlier one and set_time the
                // later.
                double dx 	= Math.sqrt(delta)  * 0.5 / Math.abs(A);
                rise_time 	= (float) (xe - dx);
                set_time 	= (float) (xe + dx);
                if (Math.abs(rise_time) <= 1.0f) {
                    roots++;
                }
                if (Math.abs(set_time) <= 1.0f) {
                    roots++;
                }
                // When the earlier root lies left of the window, only the later one can fall
                // inside, so it is moved to rise_time for the single-root case.
                if (rise_time < -1.0f) {
                    rise_time = set_time;
                }
            }
            if (roots == 1f) {
                // A single crossing is a rise if the window began below the threshold, otherwise a
                // set; for example, Yesterday -0.01 at hour 5 with root 0.4 gives a rise at 5.4.
                if (Yesterday < 0f) {
                    mRiseTime = hour + rise_time;
                    mRises = true;
                } else {
                    mSetTime = hour + rise_time;
                    mSets = true;
                }
            }
            if (roots == 2f) {
                // A vertex below zero means the body dips under the threshold, so it sets at the
                // earlier root and rises at the later one; otherwise it rises first.
                if (ye < 0f) {
                    mRiseTime = hour + set_time;
                    mSetTime = hour + rise_time;
                } else {
                    mRiseTime = hour + rise_time;
                    mSetTime = hour + set_time;
                }
                mRises = true;
                mSets = true;
            }
            Yesterday = (float) tomorrow;
            // Stops once both are known; until then, a later single crossing of the same kind
            // overwrites an earlier one.
            if (mRises == true && mSets == true) {
                break;
            }
        }
    }

    public Date getRiseTime() {
        return mRises ? numberToTime(mRiseTime) : null;
    }

    public Date getSetTime() {
        return mSets ? numberToTime(mSetTime) : null;
    }

    public float getRiseRealHour() {
        return mRiseTime;
    }

    public float getSetRealHour() {
        return mSetTime;
    }

    public String getRiseString() {
        return mRises ?  timeString(mRiseTime) : "none";
    }

    public String getSetString() {
        return mSets ?  timeString(mSetTime) : "none";
    }

    public String getTransitString() {
        return (mRises && mSets) ? timeString((mRiseTime + mSetTime ) / 2) : "none";
    }

    /**
     * Sine of the body's altitude at mjd plus hr hours; lambda and phi are in radians. The MJD
     * stays double: a float one of these years steps by 5.6 minutes.
     */
    private float SinAlt(String body, double mjd, int hr, float lambda, float cos_phi, float sin_phi) {
        double mj = mjd + hr / 24.0;
        EclipticPosition ep = new EclipticPosition(0, 0);

        if (body == BODY_MOON) {
            Astrometric.moonPosition(mj, ep);
        } else {
            Astrometric.sunPosition(mj, ep);
        }

        EquitorialPosition eq = new EquitorialPosition(0, 0);
        ep.toEquitorialPosition(eq);

        double gmst = UTCDate.GMST(mj);
        double tau = gmst + lambda - eq.rightAscension;
        double delta = eq.declination;
        double cdec = Math.cos(delta);
        double sdec = Math.sin(delta);
        float sinAlt = (float) (sdec * sin_phi + cdec * cos_phi * Math.cos(tau));
        return sinAlt;
    }

    private static String timeString(float time) {
        // Rounds to the nearest minute; the 1e-5 stops a whole minute from truncating to one less
        // when rounding error leaves it just below, so 6.5 yields "06 30".
        double h = Math.abs(Math.floor(time * 60  + 0.5) / 60 + 1e-5);
        double m = ((h - (int)h) * 60);
        int hh = (int)h;
        int mm = (int)m;
        return (hh < 10 ? "0" + hh : hh + "") +
                				" " + (mm < 10 ? "0" + mm : mm + "");
    }
    
    private static Date numberToTime(float time) {
        double h = Math.abs(Math.floor(time * 60  + 0.5) / 60 + 1e-5);
        double m = ((h - (int)h) * 60);
        // Only hours, minutes and seconds are set, so the date part is whatever new Date() holds
        // at call time.
        Date  d = new Date();
        d.setHours((int)h);
        d.setMinutes((int)m);
        d.setSeconds(0);
        return d;
    }

    @Override
    public String toString() {
        return "rise  " + getRiseString() + "\nset  " + getSetString();
    }

}
