/*
 * Static accessors for debug flags kept in a "debug" object inside the Options JSON. Readers fetch
 * that object without creating it and fall back to false. Setters create it when missing and
 * invalidate Options so the change gets saved. isDebugMode is the exception: it reads the app's
 * shared preferences instead.
 */
package yo.host.model.options;

import android.content.Context;

import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;

/**
 * Debug options, stored under "debug"; all off by default. The debug mode itself is the switch
 * that the about page keeps in its preferences (AboutActivity.PREFS_NAME, KEY_DEBUG_ENABLED).
 */
public class OptionsDebug {

    /**
     * The value comes from a private shared preferences file, not from the options JSON. This
     * needs the RsSystemContext, and the result is false until the key has been written.
     */
    public static boolean isDebugMode() {
        Context context = RsSystemContext.geti().getContext();
        return context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
                .getBoolean("key_debug_enabled", false);
    }

    public static boolean isPanelVisible() {
        return JsonUtil.getBoolean(getNode(false), "panelVisible", false);
    }

    /**
     * getNode(true) adds the "debug" object when it is missing, so the attribute has somewhere to
     * go before Options is invalidated.
     */
    public static void setPanelVisible(boolean value) {
        JsonUtil.setAttribute(getNode(true), "panelVisible", value);
        Options.geti().invalidate();
    }

    public static boolean isFpsCounterVisible() {
        return JsonUtil.getBoolean(getNode(false), "fpsCounterVisible", false);
    }

    public static void setFpsCounterVisible(boolean value) {
        JsonUtil.setAttribute(getNode(true), "fpsCounterVisible", value);
        Options.geti().invalidate();
    }

    public static boolean isVirtualReality() {
        return JsonUtil.getBoolean(getNode(false), "virtualReality", false);
    }

    /**
     * Tablet screen.
     */
    public static boolean isCopyrightHidden() {
        return JsonUtil.getBoolean(getNode(false), "copyrightHidden", false);
    }

    /**
     * Phone screen.
     */
    public static boolean isCopyrightBarHidden() {
        return JsonUtil.getBoolean(getNode(false), "copyrightBarHidden", false);
    }

    /**
     * With createIfMissing false, a read leaves the options JSON unchanged when "debug" is absent.
     */
    private static JSONObject getNode(boolean createIfMissing) {
        return JsonUtil.getJson(Options.geti().getJson(), "debug", createIfMissing);
    }
}
