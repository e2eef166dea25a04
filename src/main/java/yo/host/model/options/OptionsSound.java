/*
 * Stores the sound volume at 'sound/volume' in the shared options tree; when nothing is stored the
 * volume is 0.5.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class OptionsSound {

    public static float getVolume() {
        JSONObject node = getNode(false);
        // Example: a node {enabled: true} with no volume yields 0.1, and {enabled: false} yields
        // 0. Once setVolume stores a volume, the enabled flag is ignored.
        if (node != null && node.has("enabled") && !node.has("volume")) {
            // an "enabled" flag without "volume" maps to a fixed volume
            boolean isOn = JsonUtil.getBoolean(node, "enabled", false);
            return isOn ? 0.1f : 0;
        }
        return JsonUtil.getFloat(node, "volume", 0.5f);
    }

    public static void setVolume(float value) {
        JsonUtil.setAttribute(getNode(true), "volume", value);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfMissing) {
        JSONObject optionsNode = Options.geti().getJson();
        return JsonUtil.getJson(optionsNode, "sound", createIfMissing);
    }
}
