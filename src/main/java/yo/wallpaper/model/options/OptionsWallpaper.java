package yo.wallpaper.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.model.options.Options;

/**
 * Wallpaper options, stored under "wallpaper".
 */
public class OptionsWallpaper {

    /**
     * Dynamic (animated) by default; static mode shows a still scene that is refreshed now and
     * then.
     */
    public static boolean isDynamicMode() {
        // Reads pass false, so reading never adds a node. With no "wallpaper" node, every getter
        // returns its default.
        return JsonUtil.getBoolean(getNode(false), "dynamic", true);
    }

    public static void setDynamicMode(boolean value) {
        setBoolean("dynamic", value);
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
     * 0..1; a wallpaper is silent by default.
     */
    public static float getSoundVolume() {
        return JsonUtil.getFloat(getNode(false), "soundVolume", 0);
    }

    public static void setSoundVolume(float value) {
        // A float, so it does not go through setBoolean, but it invalidates Options the same way.
        JsonUtil.setAttribute(getNode(true), "soundVolume", value);
        Options.geti().invalidate();
    }

    /**
     * The landscape chosen for the wallpaper; null (the default) means the home location's own.
     */
    public static String getSelectedLandscape() {
        return JsonUtil.getAttribute(getNode(false), "landscape");
    }

    public static void setSelectedLandscape(String value) {
        // The settings pass null to go back to the home location's landscape.
        JsonUtil.setAttribute(getNode(true), "landscape", value);
        Options.geti().invalidate();
    }

    /**
     * The widgets offer box is shown until its close button is tapped.
     */
    public static boolean isShowWidgetsBox() {
        return JsonUtil.getBoolean(getNode(false), "showWidgetsBox", true);
    }

    public static void setShowWidgetsBox(boolean value) {
        setBoolean("showWidgetsBox", value);
    }

    /**
     * True once the widgets offer screen has been opened; the box then gets its close button.
     */
    public static boolean wereWidgetsOffered() {
        return JsonUtil.getBoolean(getNode(false), "widgetsOffered", false);
    }

    public static void setWidgetsOffered(boolean value) {
        setBoolean("widgetsOffered", value);
    }

    /**
     * When on, the landscape is lifted above the launcher's bottom bar. Off by default.
     */
    public static boolean isShiftEnabled() {
        // Read only here; no setter is offered.
        return JsonUtil.getBoolean(getNode(false), "shift", false);
    }

    /**
     * -1 (the default) means the shift is worked out from the launcher bar's height.
     */
    public static int getShiftPixels() {
        return JsonUtil.getInt(getNode(false), "shiftPixels", -1);
    }

    /**
     * Invalidates Options, so the value is saved on the next validation.
     */
    private static void setBoolean(String name, boolean value) {
        // Setters only invalidate; saving is left to the caller, as WallpaperSettingsActivity does
        // with Options.apply.
        JsonUtil.setAttribute(getNode(true), name, value);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfMissing) {
        // Writes pass true, so the first stored option creates the "wallpaper" node.
        return JsonUtil.getJson(Options.geti().getJson(), "wallpaper", createIfMissing);
    }
}
