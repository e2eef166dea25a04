/*
 * Reads and writes the temperature notification flag at 'notification/temperature/enabled' in the
 * shared options tree. Reading never creates nodes and treats a missing flag as enabled. Writing
 * creates the missing nodes and then invalidates the options.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class OptionsNotification {

    public static boolean isTemperatureEnabled() {
        JSONObject node = getNode(false);
        JSONObject tempNode = JsonUtil.getJson(node, "temperature");
        return JsonUtil.getBoolean(tempNode, "enabled", true);
    }

    public static void setTemperatureEnabled(boolean enabled) {
        JSONObject node = getNode(true);
        node = JsonUtil.getJson(node, "temperature", true);
        JsonUtil.setAttribute(node, "enabled", enabled);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfMissing) {
        JSONObject optionsNode = Options.geti().getJson();
        return JsonUtil.getJson(optionsNode, "notification", createIfMissing);
    }
}
