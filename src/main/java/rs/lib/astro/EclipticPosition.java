/*
 * Holds ecliptic latitude and longitude in radians and rotates them into equatorial right
 * ascension and declination, using a fixed sine and cosine of the ecliptic tilt.
 * toEquitorialPosition writes into the caller's object and returns it.
 */
package rs.lib.astro;

public class EclipticPosition {
    public float latitude;
    public float longitude;

    public EclipticPosition(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public EquitorialPosition toEquitorialPosition(EquitorialPosition ep) {
        double sin_lambda, cos_lambda, sin_beta, cos_beta, sin_eps, cos_eps, L;

        // A latitude of zero, as the sun's positions have, drops the latitude terms; for example,
        // longitude π/2 gives right ascension π/2 and declination atan2(0.3978, 0.9175) ≈ 0.409.
        if (latitude == 0f) {

            cos_lambda = Math.cos(longitude);
            sin_lambda = Math.sin(longitude);
            sin_eps = 0.3977771559;
            cos_eps = 0.917482062;
            double y = cos_eps * sin_lambda;
            double ra = Math.atan2(y , cos_lambda);
            double dec = Math.atan2(sin_eps * sin_lambda , Math.sqrt(cos_lambda * cos_lambda + y * y));
            // atan2 returns a value from -π to π; adding a turn keeps right ascension in 0..2π.
            if (ra < 0) ra += 2 * Math.PI;
            ep.rightAscension = (float)ra;
            ep.declination = (float)dec;
        } else {

            cos_beta = Math.cos(latitude);
            cos_lambda = Math.cos(longitude);
            sin_lambda = Math.sin(longitude);
            sin_beta = Math.sin(latitude);
            sin_eps = 0.3977771559;
            cos_eps = 0.917482062;

            // L, N and t are the x, y and z of the equatorial unit vector.
            L = cos_beta * cos_lambda;
            double M = cos_beta * sin_lambda;
            double N = cos_eps * M - sin_eps * sin_beta;
            double t = sin_beta * cos_eps + M * sin_eps;
            double alpha  = Math.atan2(N , L);
            double delta = Math.atan2(t , Math.sqrt(L * L + N * N));
            if (alpha < 0)
                alpha += 2 * Math.PI;
            ep.rightAscension = (float)alpha;
            ep.declination = (float)delta;
        }
        return ep;
    }
}
