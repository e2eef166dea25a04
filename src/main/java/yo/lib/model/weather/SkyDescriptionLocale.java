/*
 * Translates English sky descriptions such as "Light Rain Showers, Mist In Vicinity" into the
 * current locale through RsLocale and caches each translated text. getLocalToken splits every
 * comma-separated token into an intensity prefix, a descriptor prefix, a trailing "In Vicinity", a
 * postfix and a core phenomenon. It uses four lazily built static maps from English words to
 * locale keys. The parts are then reassembled in the order prefixes, phenomenon, postfix,
 * descriptor.
 */
package yo.lib.model.weather;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rs.lib.D;
import rs.lib.locale.RsLocale;

public class SkyDescriptionLocale {
	public static Map ourPrefix0;
	public static Map ourPrefix;
	public static Map ourPostfix;
	public static Map ourPhenom;
	/**
	 * Trailing descriptor that is stripped from a token and appended after all other parts;
	 * ourLastDescriptorKey is its locale key.
	 */
	public static String ourLastDescriptor = "In Vicinity";
	public static String ourLastDescriptorKey = "In Vicinity";

	/**
	 * Cache from source text to translated text, filled by get and never cleared here.
	 */
	public static HashMap ourTextToLocalMap = new HashMap();

	public static String get(String text) {
		String result = (String)ourTextToLocalMap.get(text);
		if (result == null) {
			result = getImpl(text);
			ourTextToLocalMap.put(text, result);
		}
		return result;
	}
	
	/**
	 * Tokens are translated one at a time and joined with ", "; a null input comes back as null.
	 */
	private static String getImpl(String s) {
		if (s != null) {
			String[] tokens = s.split(",");
			s = "";
			for (int i = 0; i < tokens.length; i++) {
				String token = tokens[i];
				String localToken = getLocalToken(token);
				if (!"".equals(s)) s += ", ";
				s += localToken;
			}
		}
		return s;
	}
		
    private static String getLocalToken(String token) {
        token = token.trim();

        // Each prefix loop takes the first key, in HashMap order, that starts the token, strips
        // it, and falls back to the English key when RsLocale returns null.
        String prefix0Local = null;
        Map prefix0Map = getPrefix0Map();
        Iterator prefix0Iterator = prefix0Map.keySet().iterator();
        while (prefix0Iterator.hasNext()) {
            String key = (String) prefix0Iterator.next();
            int index = token.indexOf(key);
            if (index != 0) continue;
            String localKey = (String) prefix0Map.get(key);
            prefix0Local = RsLocale.get(localKey);
            if (prefix0Local == null) prefix0Local = key;
            token = token.substring(key.length()).trim();
            break;
        }

        String prefixLocal = null;
        Map prefixMap = getPrefixMap();
        Iterator prefixIterator = prefixMap.keySet().iterator();
        while (prefixIterator.hasNext()) {
            String key = (String) prefixIterator.next();
            int index = token.indexOf(key);
            if (index != 0) continue;
            String localKey = (String) prefixMap.get(key);
            prefixLocal = RsLocale.get(localKey);
            if (prefixLocal == null) prefixLocal = key;
            token = token.substring(key.length()).trim();
            break;
        }


        String descriptorLocal = null;
        // The descriptor is taken only when it ends the token, e.g. "Fog In Vicinity" leaves
        // "Fog".
        int descriptorIndex = token.lastIndexOf(ourLastDescriptor);
        if ((float) descriptorIndex == token.length() - ourLastDescriptor.length() && descriptorIndex != -1) {
        	descriptorLocal = RsLocale.get(ourLastDescriptorKey);
            token = token.substring(0, descriptorIndex).trim();
        }
        
        String postfixLocal = null;
        // "Snow Showers" is kept whole because the phenom map has its own entry for it; stripping
        // "Showers" would leave "Snow".
        if (!"Snow Showers".equals(token)) {
            Map postfixMap = getPostfixMap();
            Iterator postfixIterator = postfixMap.keySet().iterator();
            while (postfixIterator.hasNext()) {
                String key = (String) postfixIterator.next();
                int index = token.lastIndexOf(key);
                // A postfix must end the token and must not be the whole token. So "Showers" alone
                // stays intact for the phenom lookup, while "Rain Showers" becomes "Rain" with
                // postfix key "Shower".
                if ((float) index == token.length() - key.length() && index != -1 && index != 0) {
                    String localKey = (String) postfixMap.get(key);
                    postfixLocal = RsLocale.get(localKey);
                    token = token.substring(0, index).trim();
                    break;
                }
            }
        }


        // An unknown phenomenon is logged and kept in English; a known one is replaced only when
        // RsLocale returns a value.
        String key = (String) getPhenomMap().get(token);
        if (key != null) {
            String local = RsLocale.get(key);
            if (local != null) {
                token = local;
            }
        } else {
            D.severe("LocalSkyDescription. Unexpected phenom: \"\", token: \"" + token + "\", key=" + key);
        }

        // Worked example: "Light Rain Showers" gives prefix0 "Light", core "Rain" and postfix
        // "Shower", which are joined as the localized Light, Rain, Shower, separated by single
        // spaces.
        String s = "";
        if (prefix0Local != null) s += prefix0Local + " ";
        if (prefixLocal != null) {
            s += prefixLocal + " ";
        }
        s += token;

        if (postfixLocal != null) {
            s += " " + postfixLocal;
        }

        if (descriptorLocal != null) {
            s += " " + descriptorLocal;
        }
        return s;
    }

	/**
	 * Intensity prefixes, stripped before the descriptor prefixes of getPrefixMap, so "Light
	 * Freezing Rain" loses both.
	 */
	public static Map getPrefix0Map() {
		if (ourPrefix0 == null) {
	        HashMap prefixMap = new HashMap();
	        prefixMap.put("Light", "Light");
	        prefixMap.put("Heavy", "Heavy");
	        ourPrefix0 = prefixMap;
	    }
		return ourPrefix0;
	}

	public static Map getPrefixMap() {
	    if (ourPrefix == null) {
	        HashMap prefixMap = new HashMap();
	        prefixMap.put("Shallow", "Shallow");
	        prefixMap.put("Partial", "Partial");
	        prefixMap.put("Patches", "Patches");
	        prefixMap.put("Freezing", "Freezing");
	        prefixMap.put("Blowing", "Blowing");
	        prefixMap.put("Low Drifting", "Low Drifting");
			ourPrefix = prefixMap;
		}
		return ourPrefix;
	}

	public static Map getPostfixMap() {
	    if (ourPostfix == null) {
	        HashMap postfixMap = new HashMap();
	        postfixMap.put("Showers", "Shower");
	        postfixMap.put("Drizzle", "Drizzle");
	        ourPostfix = postfixMap;
	    }
	    return ourPostfix;
	}

	/**
	 * Core phenomena; several English names share one locale key, e.g. "Overcast" and "Cloudy"
	 * both map to "Cloudy".
	 */
	public static Map getPhenomMap() {
	    if (ourPhenom == null) {
	        HashMap phenomMap = new HashMap();
	        phenomMap.put("Clear", "Clear");
	        phenomMap.put("Fair", "Fair");
	        phenomMap.put("Cloudy", "Cloudy");
	        phenomMap.put("Overcast", "Cloudy");
	        phenomMap.put("Rain", "Rain");
	        phenomMap.put("Sleet", "Sleet");
	        phenomMap.put("Snow", "Snow");
	        phenomMap.put("Showers", "Shower");
	        phenomMap.put("Hail", "Hail");
	        phenomMap.put("Thunderstorm", "Thunderstorm");
	        phenomMap.put("Fog", "Fog");
	        phenomMap.put("Mist", "Mist");
	        phenomMap.put("Smoke", "Smoke");
	        phenomMap.put("Sand", "Sand");
	        phenomMap.put("Haze", "Haze");
	        phenomMap.put("Spray", "Spray");
	        phenomMap.put("Drizzle", "Drizzle");
	        phenomMap.put("Snow And Thunder", "Snow And Thunder");
	        phenomMap.put("Thunderstorm Rain", "Rain And Thunder");
	        phenomMap.put("Sleet Showers", "Sleet Showers");
	        phenomMap.put("Snow Showers", "Snow Showers");
	        phenomMap.put("Partly Cloudy", "Partly Cloudy");
	        phenomMap.put("Mostly Cloudy", "Mostly Cloudy");
	        phenomMap.put("Showers With Thunder", "Shower With Thunder");
	        phenomMap.put("Rain And Thunder", "Rain And Thunder");
	        phenomMap.put("Snow Grains", "Snow Grains");
	        phenomMap.put("Ice Crystals", "Ice Crystals");
	        phenomMap.put("Ice Pellets", "Ice Pellets");
	        phenomMap.put("Small Hail", "Small Hail");
	        phenomMap.put("Unknown Precipitation", "Unknown Precipitation");
	        phenomMap.put("Volkanic Ash", "Volkanic Ash");
	        phenomMap.put("Widespread Dust Haze", "Widespread Dust Haze");
	        phenomMap.put("Well Developed Dust / Sand Whirls", "Sand Whirls");
	        ourPhenom = phenomMap;
	    }
		return ourPhenom;
	}
}
