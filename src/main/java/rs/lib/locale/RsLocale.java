/*
 * Holds per-locale translation tables in static state and resolves keys against them. readJson
 * parses a JSON object into a key-to-string map stored under a locale id. getRaw looks in the
 * current locale set by setLocale, then in the "en" table, and get and format build on it, with
 * format also substituting {n} placeholders. Separate system-locale state feeds the language
 * checks, while pickLocaleId matches ids against a fixed, lazily built table of supported
 * languages.
 */
package rs.lib.locale;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;

public class RsLocale {

    /**
     * Maps a locale id to its key-to-string table; filled only by readJson, which replaces any
     * earlier table stored under the same id.
     */
    private static HashMap ourLocaleMap = new HashMap();
    /**
     * Set through setSystemLocale and read by the language checks below; independent of ourLocale,
     * which alone drives translation lookups.
     */
    private static String ourSystemLocale = "en_US";
    private static String ourLocale = "en";


    /**
     * Returns the table loaded by readJson for exactly this id, or null when none was loaded;
     * there is no fallback to a language or to "en".
     */
    public static Map findLocale(String id) {
        return (Map) ourLocaleMap.get(id);
    }

    /**
     * For a non-null name this never returns null or empty: when no table holds a non-empty entry,
     * the key itself comes back, so missing translations show up as their keys.
     */
    public static String get(String name) {
        String result = getRaw(name);
        if (TextUtils.isEmpty(result)) result = name;
        return result;
    }

    /**
     * Returns null when neither the current locale nor "en" has the key. An empty string in the
     * current table counts as missing and triggers the "en" lookup, while an empty "en" value is
     * returned as is.
     */
    public static String getRaw(String name) {

        String result = null;
        // trying to resolve in current locale
        Map locale = (Map) ourLocaleMap.get(ourLocale);
        if (locale != null) {
            result = (String) locale.get(name);
        }

        // if not found in current locale
        if (TextUtils.isEmpty(result)) {
            // searching in english locale
            locale = (Map) ourLocaleMap.get("en");
            if (locale != null) {
                result = (String) locale.get(name);
            }
        }

        return result;
    }

    /**
     * Resolves key to format with arguments. Arguments can be encoded inside key as {0}, {1}, ... {n}.
     *
     * @param key Key to translate, can have arguments encoded.
     * @param arguments Arguments to place in the translated sequence.
     *
     * @return Translated string with placed arguments.
     */
    public static String format(String key, String... arguments) {
        String format = get(key);

        String result = "";
        // True right after "{" and while digits follow it; the digits are gathered in number until
        // "}" closes the placeholder.
        boolean index = false;

        String number = "";
        int len = format.length();
        for (int i = 0; i < len; i++) {
            String c = format.substring(i, i + 1);
            int d;

            // trying to convert digit
            try {
                d = Integer.parseInt(c);
            } catch (NumberFormatException e) {
                d = -1;
            }

            // Inside a placeholder, a character that is neither a digit nor "}" falls through and
            // is copied as text, but the opening "{" itself is never copied, so "{a" yields "a".
            if (index) {
                if (d != -1) {
                    // collecting digits to number
                    number += d;
                    continue;
                } else if ("}".equals(c)) {
                    // index is finished

                    int n = -1;
                    try {
                        n = Integer.parseInt(number);
                    } catch (NumberFormatException e) {

                    }

                    // The index must fall within the arguments. For format "x {1} y" with
                    // arguments "a" and "b", number is "1", n = 1, 1 + 1 <= 2 holds, and the
                    // result is "x b y". An empty or out-of-range index writes nothing and is only
                    // logged.
                    if (n >= 0 && n + 1 <= arguments.length) {
                        result += arguments[n];
                        number = "";
                    } else {
                        D.severe("Unexpected index value, index=" + n + ", arguments.length=" + arguments.length + ", key=" + key);
                    }

                    index = false;
                    continue;
                }
            }

            if ("{".equals(c)) {
                index = true;
                continue;
            }

            // Digits outside a placeholder reach here because index is false, so plain text such
            // as "5 {0}" keeps its 5.
            result += c;
            index = false;
        }

        return result;
    }

    /**
     * Becomes true on the first setLocale call and is never reset; reported by isLocaleSet.
     */
    private static boolean ourIsLocaleSet = false;
    public static void setLocale(String locale) {
        ourLocale = locale;
        ourIsLocaleSet = true;
    }

    /**
     * Current default locale to support translations.
     */
    public static String getLocale() {
        return ourLocale;
    }

    /**
     * Android system locale.
     */
    public static void setSystemLocale(String value) {
        ourSystemLocale = value;
    }

    public static String getSystemLocale() {
        return ourSystemLocale;
    }

    /**
     * Strips the region only when the hyphen sits at index 2: "fi-FI" gives "fi", while "en_US",
     * "chs" or null come back unchanged.
     */
    public static String getLocaleLang(String localeId) {
        String result = localeId;
        if (result != null && !result.equals("") && result.indexOf("-") == 2) {
            result = result.substring(0, 2);
        }
        return result;
    }

    /**
     * Picks best matching locale
     *
     * @param localeId Tested locale identifier, for example, "fi-FI". First try to use the whole code.
     * If not found, then use "fi". If still not found, returns null.
     */
    public static String pickLocaleId(String localeId) {
        // Tries the full id first, then its language part. "fi-FI" is not a key but "fi" is, so
        // "fi" is returned, while "xx-YY" gives null. Three-letter keys such as "chs" match only
        // by exact id, since getLocaleLang never produces them.
        Map idToName = getLocaleIdToNameMap();
        String result = localeId;

        Object name = idToName.get(result);
        if (name == null) {
            result = getLocaleLang(localeId);
            name = idToName.get(result);
            if (name == null) {
                result = null;
            }
        }

        return result;
    }

    public static void readJson(String localeId, JSONObject object) throws JSONException {
        Map locale = parseLocaleJson(object);
        ourLocaleMap.put(localeId, locale);
    }

    private static Map parseLocaleJson(JSONObject o) throws JSONException {
        HashMap m = new HashMap();

        Iterator i = o.keys();
        while (i.hasNext()) {
            String k = (String) i.next();
            Object v = o.get(k);
            // Only String values are kept; numbers, booleans, nested objects and arrays are
            // dropped, so get falls back to "en" or to the key for those entries.
            if (v instanceof String)
                m.put(k, v);
        }

        return m;
    }

    public static boolean isUsEnglish() {
        // Compares the raw system locale exactly, so only the hyphenated, case-exact form matches.
        return "en-US".equals(getSystemLocale());
    }

    public static boolean isUkEnglish() {
        String system = getSystemLocale();
        return "en-UK".equals(system) || "en-GB".equals(system);
    }

    public static boolean isCisLanguage() {
        // Only the part before a hyphen at index 2 is tested, and lowercasing it with the default
        // locale makes "RU-RU" and "ru-RU" both count.
        String lang = getLocaleLang(getSystemLocale());
        boolean result = false;
        if (lang != null) {
            lang = lang.toLowerCase(Locale.getDefault());
            result = "ru".equals(lang) || "uk".equals(lang);
        }

        return result;
    }

    public static boolean isFinnish() {
        String lang = getLocaleLang(getSystemLocale());
        boolean result = false;
        if (lang != null) {
            lang = lang.toLowerCase(Locale.getDefault());
            result = "fi".equals(lang);
        }

        return result;
    }

    public static boolean isLocaleSet() {
        return ourIsLocaleSet;
    }

    private static Map ourLocaleIdToNameMap = null;
    public static Map getLocaleIdToNameMap() {
        // Built once on first use and then shared; every caller receives the same mutable map,
        // whose native-language names pickLocaleId only checks for presence.
        if (ourLocaleIdToNameMap != null) return ourLocaleIdToNameMap;

        ourLocaleIdToNameMap = new HashMap();

        ourLocaleIdToNameMap.put("en", "English");  // English
        ourLocaleIdToNameMap.put("es", "Español"); // Spanish
        ourLocaleIdToNameMap.put("bg", "Български"); // Bulgarian
        ourLocaleIdToNameMap.put("bs", "Bosanski"); // Bosnian
        ourLocaleIdToNameMap.put("ca", "Català"); // Catalan
        ourLocaleIdToNameMap.put("et", "Eesti");  // Estonian
        ourLocaleIdToNameMap.put("eu", "Euskara"); // Basque
        ourLocaleIdToNameMap.put("nl", "Nederlands"); // Dutch
        ourLocaleIdToNameMap.put("de", "Deutsch"); // German
        ourLocaleIdToNameMap.put("sk", "Slovak");  // Slovak
        ourLocaleIdToNameMap.put("cs", "Čeština"); // Czech
        ourLocaleIdToNameMap.put("da", "Dansk");  // Danish
        ourLocaleIdToNameMap.put("fr", "Français"); // French
        ourLocaleIdToNameMap.put("pl", "Polski"); // Polish
        ourLocaleIdToNameMap.put("hu", "Magyar"); // Hungarian
        ourLocaleIdToNameMap.put("sv", "Svenska"); // Swedish
        ourLocaleIdToNameMap.put("it", "Italiano"); // Italian
        ourLocaleIdToNameMap.put("ja", "日本語"); // Japanese
        ourLocaleIdToNameMap.put("ko", "한국어"); // Korean
        ourLocaleIdToNameMap.put("no", "Norsk (Bokmål)"); // Norwegian
        ourLocaleIdToNameMap.put("el", "Ελληνικά"); // Greek
        ourLocaleIdToNameMap.put("chs", "中文 (简体)"); // Chinese (Simple)
        ourLocaleIdToNameMap.put("cht", "中文 (繁體)"); // Chinese (Traditional)
        ourLocaleIdToNameMap.put("tr", "Türkçe"); // Turkish
        ourLocaleIdToNameMap.put("hr", "Hrvatski"); // Croatian
        ourLocaleIdToNameMap.put("sr", "Српски"); // Serbian
        ourLocaleIdToNameMap.put("mk", "Македонски"); // Macedonian
        ourLocaleIdToNameMap.put("si", "Slovenčina"); // Slovenian
        ourLocaleIdToNameMap.put("ru", "Русский"); // Russian
        ourLocaleIdToNameMap.put("uk", "Українська"); // Ukrainian
        ourLocaleIdToNameMap.put("ro", "Română"); // Romanian
        ourLocaleIdToNameMap.put("pt", "Português"); // Portuguese
        ourLocaleIdToNameMap.put("fi", "Suomi"); // Finnish
        ourLocaleIdToNameMap.put("sq", "Shqip"); // Albanian
        ourLocaleIdToNameMap.put("lv", "Latviešu"); // Latvian
        ourLocaleIdToNameMap.put("lt", "Lietuvių"); // Lithuanian

        return ourLocaleIdToNameMap;
    }

}
