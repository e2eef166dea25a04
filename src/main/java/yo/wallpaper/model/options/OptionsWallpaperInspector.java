/*
 * Reads and writes one boolean, whether the wallpaper shows its weather inspector, kept under
 * "show" in the "wallpaper/inspector" node of the shared Options.
 */
package yo.wallpaper.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.model.options.Options;

/**
 * The wallpaper's inspector options, stored under "wallpaper/inspector".
 */
public class OptionsWallpaperInspector {

    /**
     * Shown by default.
     */
    public static boolean isVisible() {
        return JsonUtil.getBoolean(getNode(false), "show", true);
    }

    public static void setVisible(boolean value) {
        // getNode(true) makes the node if missing, and invalidating Options marks the change for
        // saving.
        JsonUtil.setAttribute(getNode(true), "show", value);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfMissing) {
        return JsonUtil.getJson(Options.geti().getJson(), "wallpaper/inspector", createIfMissing);
    }
}
