/*
 * Computes the sun's and moon's horizontal positions, plus the moon's phase, growth and angle, for
 * the time last passed to setGmt. update sends each body through ecliptic, equatorial and
 * horizontal conversions using three reused scratch objects. It writes into the single
 * sunMoonState and returns that same object on every call. The growth flag and moon angle are
 * computed once and kept until setGmt sees a new date code; geti hands out one lazily created
 * shared instance.
 */
package rs.lib.astro;

import java.util.Date;

public class SunMoonStateComputer {
	
	private static SunMoonStateComputer ourInstance;
	
	private UTCDate myUtcDate;
	private int myDateCode;
	private boolean myMoonGrows;
	private float myMoonAngle;
	
	public SunMoonState sunMoonState;
	
	private boolean myMoonGrowsValid;
	
	private EclipticPosition myEclipticPosition;
	private EquitorialPosition myEquitorialPosition;
	private HorizontalPosition myHorizontalPosition;
	
	public SunMoonStateComputer() {
		myUtcDate = new UTCDate(null);
		sunMoonState = new SunMoonState();
		myMoonGrowsValid = false;
		myEclipticPosition = new EclipticPosition(0, 0);
		myEquitorialPosition = new EquitorialPosition(0, 0);
		myHorizontalPosition = new HorizontalPosition(0, 0);
	}
	
	public void setGmt(Date when) {
		myUtcDate.setGmt(when);
		// A new date code clears both per-date caches, so the next update recomputes them; times
		// within one code reuse them.
		if (myDateCode != myUtcDate.dateCode) {
			myDateCode = myUtcDate.dateCode;
			myMoonGrowsValid = false;
			myMoonAngle = Float.NaN;
		}
	}
	
	/**
	 * Uses fresh objects, leaving the scratch fields and sunMoonState as they are.
	 */
	public HorizontalPosition computeSunPosition(EarthPosition geographicPosition) {
		float gmt = myUtcDate.getMJD();
		EclipticPosition eclPos = new EclipticPosition(0, 0);
		Astrometric.sunPosition(gmt, eclPos);
		
		EquitorialPosition eqPos = new EquitorialPosition(0, 0);
		eclPos.toEquitorialPosition(eqPos);
		
		HorizontalPosition hor = new HorizontalPosition(0, 0);
		eqPos.toHorizontalPosition(geographicPosition, gmt, hor);
		
		return hor; 
	}

	
	public SunMoonState update(EarthPosition geographicPosition) {
		float gmt = myUtcDate.getMJD();
		Astrometric.sunPosition(gmt, myEclipticPosition);
		float sun_long = myEclipticPosition.longitude;
		myEclipticPosition.toEquitorialPosition(myEquitorialPosition);
		myEquitorialPosition.toHorizontalPosition(geographicPosition, gmt, myHorizontalPosition);
		sunMoonState.sunPosition.azimuth = myHorizontalPosition.azimuth;
		sunMoonState.sunPosition.elevation = myHorizontalPosition.elevation;

		// The sun's values are copied out here because the moon pass below overwrites the same
		// scratch objects.
		float sun_ra = myEquitorialPosition.rightAscension;
		float sun_dec = myEquitorialPosition.declination;
		
		Astrometric.moonPosition(gmt, myEclipticPosition);
		float moon_long = myEclipticPosition.longitude;
		myEclipticPosition.toEquitorialPosition(myEquitorialPosition);
		myEquitorialPosition.toHorizontalPosition(geographicPosition, gmt, myHorizontalPosition);
		sunMoonState.moonPosition.azimuth = myHorizontalPosition.azimuth;
		sunMoonState.moonPosition.elevation = myHorizontalPosition.elevation;
		
		float moon_ra = myEquitorialPosition.rightAscension;
		float moon_dec = myEquitorialPosition.declination;
		
		// Phase comes from the longitude gap: equal longitudes give (cos π + 1) / 2 = 0, and a gap
		// of π gives 1.
		float moonPhase = (float)((Math.cos(Math.PI - (sun_long - moon_long)) + 1) / 2);
		
		if (!myMoonGrowsValid) {
			myMoonGrowsValid = true;
			// Growing means the phase one day later is larger.
			myMoonGrows = computeNextDayMoonPhase(geographicPosition) > moonPhase;
		}
		
		if (Float.isNaN(myMoonAngle)) {
			// x and y combine the two bodies' right ascensions and declinations; atan2 turns them
			// into an angle in degrees from -180 to 180.
			float x = (float)(Math.cos(sun_dec) * Math.sin(sun_ra - moon_ra));
			float y = (float)(Math.sin(sun_dec) * Math.cos(moon_dec) - Math.cos(sun_dec) * Math.sin(moon_dec) * Math.cos(moon_ra - sun_ra));
			myMoonAngle = (float)(Math.atan2(x, y) / Math.PI * 180);
		}
		
		sunMoonState.moonPhase = moonPhase;
		sunMoonState.moonGrows = myMoonGrows;
		sunMoonState.moonAngle = myMoonAngle;
		
		return sunMoonState;
	}
	
	/**
	 * The next day's phase, from the shared date's MJD plus one; the shared date is not changed.
	 */
	private float computeNextDayMoonPhase(EarthPosition geographicPosition) {
		float gmt = myUtcDate.getMJD() + 1;
		
		EclipticPosition sunEclPos = new EclipticPosition(0, 0);
		Astrometric.sunPosition(gmt, sunEclPos);
		
		EclipticPosition moonEclPos = new EclipticPosition(0, 0);
		Astrometric.moonPosition(gmt, moonEclPos);
		
		float moonPhase = (float)((Math.cos(Math.PI - (sunEclPos.longitude - moonEclPos.longitude)) + 1) / 2);

		return moonPhase;
	}
	
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static SunMoonStateComputer geti() {
		if (ourInstance == null)
			ourInstance = new SunMoonStateComputer();
		return ourInstance;
	}

}
