package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * Inspector options, stored under "inspector".
 */
public class OptionsInspector {

    /**
     * Id of the "inspector shown" option in option change events.
     */
    public static final String SHOW = "inspector/show";

    /**
     * Shown by default.
     */
    public static boolean isVisible() {
        // The node is read without being created, so reading never adds an empty "inspector"
        // entry.
        JSONObject node = JsonUtil.getJson(Options.geti().getJson(), "inspector", false);
        // A missing node or missing "show" key reads as true.
        return JsonUtil.getBoolean(node, "show", true);
    }
}
