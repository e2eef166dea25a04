/*
 * Maps a Weather model to a sky image id string, and that id to an icon index. pickWeatherId
 * chooses the id from mist, visibility, thunder, precipitation and cloud cover. convertForDayTime
 * adds a night suffix to the two ids that have night variants, and pickForDayTime chains the two
 * calls. getSkyIconIndex then turns the resulting id into an index through the table built once in
 * the constructor.
 */
package yo.lib.ui.weather;

import java.util.HashMap;
import java.util.Map;

import rs.lib.D;

import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.WeatherSky;

/**
 * Picks sky image id for weather
 *
 */
public class SkyImageIdPicker {
	/**
	 * Sky image id to icon index, filled once in the constructor; index 11 belongs to
	 * "unsupported", the same value getSkyIconIndex falls back to.
	 */
	private Map myIdToIndex;
	
	public SkyImageIdPicker() {
		Map map = new HashMap();
		map.put("clear", 0); 
		map.put("cloudy", 1); 
		map.put("heavyRain", 2); 
		map.put("heavySnow", 3); 
		map.put("lightRain", 4); 
		map.put("lightSnow", 5); 
		map.put("mostlyCloudy", 6); 
		map.put("partlyCloudy", 7); 
		map.put("rain", 8); 
		map.put("snow", 9); 
		map.put("thunderstorm", 10); 
		map.put("unsupported", 11); 
		map.put("clear_night", 12); 
		map.put("partlyCloudy_night", 13); 
		map.put("dust", 14); 
		map.put("fog", 15); 
		map.put("haze", 16); 
		map.put("smoke", 17); 
		map.put("thickMist", 18); 
		myIdToIndex = map;
	}
	
	/**
	 * @param w
	 * @param isNight
	 * @return weather id
	 */
	public String pickForDayTime(Weather w, boolean isNight) {
		String id = pickWeatherId(w);
		return convertForDayTime(id, isNight);
	}
	
	public String convertForDayTime(String weatherId, boolean isNight) {
		String id = weatherId;
		if(id != null) {
			// Only clear and partlyCloudy have night images, so "partlyCloudy" at night becomes
			// "partlyCloudy_night" (index 13) while "rain" stays unchanged; a null id passes
			// straight through.
			if(isNight && ("clear".equals(id) || "partlyCloudy".equals(id)) ) {
				id += "_night";
			}
		}
		return id;
	}
	
	public String pickWeatherId(Weather w) {
		String id = null;
	
		// Returns null when there is no weather or it has no data, and getSkyIconIndex then gives
		// 11 for that null.
		if(w != null && w.have) {
			WeatherSky s = w.sky;
			
			String clouds = s.clouds.getValue();
			String precipMode = s.precipitation.mode;
			String mist = s.mist.type;
			
			boolean hasThunder = s.thunderstorm.have();
			
			
			if(id == null && mist == null) {
				// very low visibility is shown as thick mist
				float visibility = w.visibility.raw.getDistance();
				// NaN means the visibility is unknown and is ignored; for example 800 gives
				// thickMist while 1000 does not. A reported mist type skips this check entirely.
				if (!Float.isNaN(visibility) && visibility < 1000)
					id = "thickMist";
			}
			
			if(id == null) {
				// Priority order is mist type as is, then thunder, then a dry sky by cloud cover,
				// then precipitation by type and intensity; for example no mist, no thunder, mode
				// "no" and clouds "fair" yield "partlyCloudy".
				if(mist != null) {
					id = mist;
				} 
				else if(hasThunder) {
					id = "thunderstorm";
				}
				else if(precipMode == null || "no".equals(precipMode)) {
					if("clear".equals(clouds)) {
						id = "clear";
					}
					else if("fair".equals(clouds) || "partlyCloudy".equals(clouds)) {
						id = "partlyCloudy";
					}
					else if("mostlyCloudy".equals(clouds)) {
						id = "mostlyCloudy";
					}
					else if("overcast".equals(clouds)) {
						id = "cloudy";
					}
					else {
						id = "unsupported";
					}
				}
				else {
					String intensity = s.precipitation.intensity;
					// Hail uses the same rain images as rain.
					if("rain".equals(precipMode) || "hail".equals(precipMode)) {
						if("light".equals(intensity)) {
							id = "lightRain";
						}
						else if("regular".equals(intensity) || "unknown".equals(intensity)) {
							id = "rain";
						}
						else if("heavy".equals(intensity)) {
							id = "heavyRain";
						}
						else {
							if(intensity == null) {
								D.p("SkyBitmapPicker, rain intensity missing");
							}
							id = "unsupported";
						}
					}
					else if("snow".equals(precipMode)) {
						if("light".equals(intensity)) {
							id = "lightSnow";
						}
						else if("regular".equals(intensity) || "unknown".equals(intensity)) {
							id = "snow";
						}
						else if("heavy".equals(intensity)) {
							id = "heavySnow";
						}
						else {
							if(intensity == null) {
								D.p("SkyBitmapPicker, rain intensity missing");
							}
							id = "unsupported";
						}
					}
					else {
						D.severe("SkyImageIdPicker, precipMode missing");
						id = "unsupported";
					}
				}
			}
		}
		
		return id;
	}
	
	public int getSkyIconIndex(String weatherSkyImageId) {
		// Any unknown id, including null, maps to 11, the "unsupported" index.
		return  !myIdToIndex.containsKey(weatherSkyImageId) ? 11 : ((Integer)myIdToIndex.get(weatherSkyImageId)).intValue();
	}
}
