/*
 * Static getters and setters for the flags and the launch counter kept in the "general" object of
 * the Options JSON. Getters call getNode(false), so reading never adds the object, and each getter
 * passes the default used for a missing key. Setters call getNode(true) and then invalidate
 * Options, so the new value is saved on the next validation. Options must be loaded first, since
 * every call goes through Options.geti().getJson().
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * General options, stored under "general".
 */
public class OptionsGeneral {

    /**
     * Off by default.
     */
    public static boolean isImmersiveModeEnabled() {
        return JsonUtil.getBoolean(getNode(false), "immersiveMode", false);
    }

    public static void setImmersiveModeEnabled(boolean value) {
        setBoolean("immersiveMode", value);
    }

    public static boolean isStatusBarVisible() {
        // This flag defaults to true, as fun and parallax do; the other flags in this class
        // default to false.
        return JsonUtil.getBoolean(getNode(false), "statusBarVisible", true);
    }

    public static boolean isTutorialComplete() {
        return JsonUtil.getBoolean(getNode(false), "tutorialComplete", false);
    }

    public static void setTutorialComplete(boolean value) {
        setBoolean("tutorialComplete", value);
    }

    public static boolean isTutorialInspectorComplete() {
        return JsonUtil.getBoolean(getNode(false), "tutorialInspectorComplete", false);
    }

    public static void setTutorialInspectorComplete(boolean value) {
        setBoolean("tutorialInspectorComplete", value);
    }

    public static boolean isRateOfferSeen() {
        return JsonUtil.getBoolean(getNode(false), "rateOfferSeen", false);
    }

    public static void setRateOfferSeen(boolean value) {
        setBoolean("rateOfferSeen", value);
    }

    /**
     * Fun effects (the shake surprise, the amelie clouds) are on by default.
     */
    public static boolean isFunEnabled() {
        return JsonUtil.getBoolean(getNode(false), "fun", true);
    }

    public static void setFunEnabled(boolean value) {
        setBoolean("fun", value);
    }

    /**
     * On by default.
     */
    public static boolean isParallaxEnabled() {
        return JsonUtil.getBoolean(getNode(false), "parallax", true);
    }

    public static void setParallaxEnabled(boolean value) {
        setBoolean("parallax", value);
    }

    /**
     * How many times the app has started; the host counts each start.
     */
    public static int getLaunchCount() {
        // Host's launch adds one right after Options loads, so on the first start this reads 0 and
        // is then stored as 1.
        return JsonUtil.getInt(getNode(false), "launchCount", 0);
    }

    /**
     * Follows the same steps as setBoolean, but stores an int value.
     */
    public static void setLaunchCount(int value) {
        JsonUtil.setAttribute(getNode(true), "launchCount", value);
        Options.geti().invalidate();
    }

    /**
     * Invalidates Options, so the value is saved on the next validation.
     */
    private static void setBoolean(String name, boolean value) {
        JsonUtil.setAttribute(getNode(true), name, value);
        Options.geti().invalidate();
    }

    /**
     * Every option in this class lives under the "general" key of the shared options document.
     */
    private static JSONObject getNode(boolean createIfMissing) {
        return JsonUtil.getJson(Options.geti().getJson(), "general", createIfMissing);
    }
}
