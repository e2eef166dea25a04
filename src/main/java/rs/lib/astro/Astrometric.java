/*
 * Computes the approximate ecliptic longitude and latitude of the sun and moon, in radians, from a
 * Modified Julian Date, using short series of sine terms. Each angle is built as a fraction of a
 * turn, reduced with Frac and scaled by 2π. The position methods fill the caller's
 * EclipticPosition and return it.
 */
package rs.lib.astro;

public class Astrometric {

	public static double findSunLongitude(double timeGMT) {
		// Time in centuries of 36525 days from MJD 51544.5.
		double T = (timeGMT-51544.5)/36525.0;
		double L0 = 6.283185307179586 * AstroUtil.Frac(0.993133 + 99.997361 * T);
		// C is a correction in arcseconds; dividing it by 1296e3, the number of arcseconds in a
		// turn, adds it below as a fraction of a turn.
		double C =  6893.0 * Math.sin(L0) + 72.0 * Math.sin(2.0 * L0);
		C = C + 6191.2 * T;
		L0 = 6.283185307179586 * AstroUtil.Frac(0.7859453 + L0 / 6.283185307179586 + C / 1296e3);
		
		return L0;
	}
	
	public static EclipticPosition sunPosition(double timeGMT, EclipticPosition ep) {
	    ep.latitude = 0f;
	    ep.longitude = (float)findSunLongitude(timeGMT);
	    return ep;
	}
	
	public static EclipticPosition moonPosition(double timeGMT, EclipticPosition ep) {
		double T = (timeGMT-51544.5)/36525.0;
		double L1 = AstroUtil.Frac(0.606433 + 1336.855225 * T);
		double D =  6.283185307179586 * AstroUtil.Frac(0.374897 + 1325.55241 * T);
		double M0 = 6.283185307179586 * AstroUtil.Frac(0.993133 + 99.997361 * T);
		double F =  6.283185307179586 * AstroUtil.Frac(0.827361 + 1236.853086 * T);
		double D_ = 6.283185307179586 * AstroUtil.Frac(0.259086+1342.227825*T);
		double sinM0 = Math.sin(M0);
		double sin2D_ = Math.sin(2.0 * D_);
		double l =  22640.0  * Math.sin(D)             - 4586.0 * Math.sin(D - 2.0*F)     + 2370.0 * Math.sin(2.0*F)   + 769.0 * Math.sin(2.0*D) - 668.0 * sinM0 
				  - 412.0    * sin2D_                  - 212.0  * Math.sin(2.0*D - 2.0*F) -206.0 * Math.sin(D+M0-2.0*F) + 192.0 * Math.sin(2.0*F+D) - 165.0 * Math.sin(M0-2.0*F) 
				  - 125.0    * Math.sin(F)             - 110.0  * Math.sin(D+M0)          +148.0 * Math.sin(D-M0)     - 55.0  * Math.sin(2.0*D_-2.0*F);
		// argument shared by the latitude perturbation terms
		double S = D_ - 2.0 * F;
		double b = -526.0 * Math.sin(S) + 44.0 * Math.sin(D+S) - 31.0 * Math.sin(S-D) - 23.0 * Math.sin(M0+S);
		b = 11.0 * Math.sin(S-M0) + b - 25.0 * Math.sin(D_-2.0*D);
		b = 21.0 * Math.sin(D_-D) + b;
		
		L1 = 6.283185307179586 * AstroUtil.Frac((L1 + l / 1296000.0));
		// 206264.8062 is arcseconds per radian; the inner sum corrects D_ before its sine is
		// taken, and the outer quotient gives the latitude in radians.
		double phi = (b + 18520.0 * Math.sin((541.0 * sinM0 + (412.0 * sin2D_ + l)) / 206264.8062 + D_)) / 206264.8062;
		
	    ep.latitude = (float)phi;
	    ep.longitude = (float)L1;
		return ep;
	}
}
