package rs.lib.astro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AstroEvents {

    /**
     * Altitude in degrees of the body's centre that marks each event; keys match the string
     * constants below. Rise and set count the upper limb on the horizon with refraction: -50'
     * for the sun, +8' for the moon (its parallax outweighs them).
     */
    static public Map angles = new HashMap();
    static {
        angles.put("sunRiseSet", -0.8333f);
        angles.put("moonRiseSet", 0.1333f);
        angles.put("civilianTwilight", -6f);
        angles.put("nauticalTwilight", -12f);
        angles.put("astronomicalTwilight", -18f);
    }

    public static String SUN_RISE_SET = "sunRiseSet";
    public static String MOON_RISE_SET = "moonRiseSet";
    public static String CIVILIAN_TWILIGHT = "civilianTwilight";
    public static String NAUTICAL_TWILIGHT = "nauticalTwilight";
    public static String ASTRONOMICAL_TWILIGHT = "astronomicalTwilight";


    /** sine of h0 values for the different events */
    private static Map ourSinH0Map = new HashMap();

    private static boolean isInitialized = false;

    /**
     * Fills the sine table from the angles map; isInitialized is never set, so each lookup
     * rebuilds the table.
     */
    private static void init () {
        Iterator it = angles.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            ourSinH0Map.put(key, (float)Math.sin(Util.toRadians((Float)angles.get(key))));
        }
    }

    /**
     * Returns sin(h0) for an event key; an unknown key gets null from the map and fails when
     * unboxed.
     */
    public static float getSinH0 (String event) {
        if (!isInitialized)
            init();

        return (Float)ourSinH0Map.get(event);
    }

    /**
     * Daylight means the sine of the sun's altitude is zero or above.
     */
    public static boolean isDaylight (float sinh) {
        return sinh >= 0;
    }

}
