/*
 * Reads and writes UI settings under 'ui' in the shared options tree: HUD visibility, visibility
 * of each component, wind direction style, pressure level and a 'b' flag. Getters never create
 * nodes and return defaults when values are missing, while setters create the path as needed.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;

public class OptionsUi {

    /**
     * Id of the full HUD option in option change events.
     */
    public static final String FULL_HUD = "ui/hud/visible";

    public static boolean isFullHud() {
        JSONObject node = getHudNode(false);
        return JsonUtil.getBoolean(node, "visible", true);
    }

    public static void setFullHud(boolean value) {
        JSONObject node = getHudNode(true);
        JsonUtil.setAttribute(node, "visible", value);
        // The changed id is recorded before invalidate(), so it is already present when
        // invalidation runs.
        Options.geti().addChangedId(FULL_HUD);
        Options.geti().invalidate();
    }

    /**
     * id is a slash path under 'ui'. For example, id 'hud' reads the same node as isFullHud.
     * Missing nodes count as visible.
     */
    public static boolean isComponentVisible(String id) {
        JSONObject node = JsonUtil.getJson(Options.geti().getJson(), "ui/" + id, false);
        return JsonUtil.getBoolean(node, "visible", true);
    }

    public static void setComponentVisible(String id, boolean value) {
        JSONObject node = JsonUtil.getJson(Options.geti().getJson(), "ui/" + id, true);
        JsonUtil.setAttribute(node, "visible", value);
    }

    private static JSONObject getHudNode(boolean createIfMissing) {
        return JsonUtil.getJson(Options.geti().getJson(), "ui/hud", createIfMissing);
    }

    public static void setWindDirectionStyle(String value) {
        JSONObject node = getNode(true);
        JsonUtil.setAttribute(node, "windDirectionStyle", value);
    }

    public static String getWindDirectionStyle() {
        JSONObject node = getNode(false);
        // A stored value wins. Otherwise the default is 'text' for CIS languages and 'arrow' for
        // all others.
        return JsonUtil.getAttribute(node, "windDirectionStyle", RsLocale.isCisLanguage() ? "text" : "arrow");
    }
    public static void setPressureLevel(String value) {
        JSONObject node = getNode(true);
        JsonUtil.setAttribute(node, "pressureLevel", value);
    }

    public static String getPressureLevel() {
        JSONObject node = getNode(false);
        // A stored value wins. Otherwise the default is 'location' for CIS languages and 'sea' for
        // all others.
        return JsonUtil.getAttribute(node, "pressureLevel", RsLocale.isCisLanguage() ? "location" : "sea");
    }

    public static void setB(boolean value) {
        JSONObject node = getNode(true);
        JsonUtil.setAttribute(node, "b", value);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfMissing) {
        return JsonUtil.getJson(Options.geti().getJson(), "ui", createIfMissing);
    }
}
