package yo.lib.model.weather.model;

/**
 * Visibility that uses the raw reading when one is provided and otherwise estimates it from the
 * shared sky. It tries precipitation intensity first, then mist type, then cloud cover, and falls
 * back to unlimited when none applies. validate must run after raw or the sky changes. interpolate
 * writes a blended distance into raw and then revalidates.
 */
public class SmartVisibility extends Visibility {
	private static float 
		DEFAULT_EXPLICIT_MIST_VISIBILITY_M = 2000;
	public Visibility raw = new Visibility();
	private WeatherSky mySky;
	public SmartVisibility(WeatherSky sky) {
		mySky = sky;
	}
		
	@Override
	public void clear() {
		super.clear();
		raw.clear();
	}
	
	public void validate() {
		if (raw.isProvided()) {
			set(raw);
		} else {
			// NaN means the sky gave no clue, so the visibility becomes unlimited.
			float dist = autoVisibility();
			if (Float.isNaN(dist)) {
				setUnlimited(true);
			} else {
				setDistance(dist);				
			}
		}
	}
	
	public void interpolate(SmartVisibility sm, float t) {
		float dist1 = getDistance(), dist2 = sm.getDistance();
		if (isUnlimited() && sm.isUnlimited()) {
			raw.setUnlimited(true);
		} else {
			// unlimited side is treated as 50 km
			if (isUnlimited()) dist1 = 50000;
			if (sm.isUnlimited()) dist2 = 50000;
			// For example, 10000 m blended with an unlimited side at t 0.5 gives 10000 + 40000 ×
			// 0.5 = 30000 m.
			raw.setDistance(dist1 + (dist2 - dist1)*t);
			validate();
		}
	}
	
	private float autoVisibility() {
		// pre-condition
		if (mySky == null || mySky.error != null) return Float.NaN;
		
		float dist;
		
		// precipitation
		dist = findPrecipitationVisibility();
		if (!Float.isNaN(dist)) return dist;
		
		// explicit mist type
		dist = findExplicitMistVisitility();
		if (!Float.isNaN(dist)) return dist;
		
		// clouds
		String clouds = mySky.clouds.getValue();
		if ("mostlyCloudy".equals(clouds)) {
			dist = 4500;
		} else if ("overcast".equals(clouds)) {
			dist = 8000;
		}
		
		return dist;
	}
	
	private float findPrecipitationVisibility() {
		float dist = Float.NaN;
		Precipitation precipitation = mySky.precipitation;
		String mode = precipitation.mode;
		// An unknown intensity leaves NaN, so the estimate falls through to the mist check.
		if (!"no".equals(mode)) {
			String intensity = precipitation.intensity;
			if ("light".equals(intensity)) {
				dist = 11000;
			} else if ("regular".equals(intensity)) {
				dist = 4000;
			} else if ("heavy".equals(intensity)) {
				dist = "rain".equals(mode) ? 1000 : 1000;
			}
		}
		return dist;
	}
	
	private float findExplicitMistVisitility() {
		String mist = mySky.mist.type;
		// Every non-null mist type other than fog yields 2000 m.
		if (mist == null) return Float.NaN;
		if ("fog".equals(mist)) {
			return 500;
		} else if (mist == "haze") {
			return 2000;
		} else {
			return DEFAULT_EXPLICIT_MIST_VISIBILITY_M;
		}
	}
	
}
