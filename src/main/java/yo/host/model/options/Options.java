/*
 * Holds the application options as one JSON tree and keeps parts of the host model in step with
 * it. load() reads the tree from a test asset or from the file at path, then fills the model:
 * location infos, unit system, favorite locations, favorite landscapes and widget infos, and
 * finally calls apply(). On validation the model state is written back into the tree and the whole
 * tree is saved to path by a disk save task. path must be set before load() or save(), and the
 * shared instance comes from geti().
 */
package yo.host.model.options;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.json.JsonData;
import rs.lib.json.JsonDiskSaveTask;
import rs.lib.json.JsonUtil;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.stage.landscape.FavoriteLandscapes;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.widget.WidgetInfos;

/**
 * The tree is the inherited myJson. The read* methods copy values from it into the model. The
 * write* methods replace whole subtrees with model state, so the tree matches the model only after
 * writeModelParts has run.
 */
public class Options extends JsonData {

    /**
     * File the options are loaded from and saved to. load() throws when it is null, while save()
     * only logs and returns.
     */
    public String path = null;

    /**
     * When set, load() reads JSON from this asset through the system context's asset manager
     * instead of from the file; path must still be non-null.
     */
    public String testAssetsPath = null;

    /**
     * Created lazily by geti(); the constructor never assigns it.
     */
    private static Options ourInstance;

    /**
     * An existing instance does not stop construction; the message is only logged. A directly
     * constructed object is not registered as the shared instance.
     */
    public Options() {
        if (ourInstance != null) {
            D.severe("Options already created");
        }
    }

    /**
     * Model state is written into the tree before saving, so the file gets the current locations,
     * favorites, units and widgets, not the values last read.
     */
    @Override
    protected void doValidate() {
        writeModelParts();
        save();
    }

    /**
     * The save task is started with the current tree and is not kept, so nothing here waits for
     * the write to finish.
     */
    public void save() {
        if (path == null) {
            D.severe("Options.save(), path missing, skipped");
            return;
        }
        new JsonDiskSaveTask(path, myJson).start();
    }

    /**
     * Always returns null. Errors reading the file are rethrown as RuntimeException, while asset
     * read and parse errors are only logged and leave json null.
     */
    public Error load() {
        if (path == null) throw new RuntimeException("Options.load(), path missing, skipped");
        JSONObject json = null;
        if (testAssetsPath != null) {
            InputStream istream = null;
            try {
                istream = RsSystemContext.geti().getAssetManager().open(testAssetsPath);
                int size = istream.available();

                byte[] buffer = new byte[size];

                istream.read(buffer);

                // The asset bytes are decoded as UTF-8. A parse error only prints a stack trace,
                // so json stays null and the existing tree is kept.
                String s = new String(buffer, "UTF-8");
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                D.severe(e);
            }
            finally {
                // The stream is closed in finally, so an asset opened successfully is closed even
                // when reading it fails.
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (IOException e) {
                        D.severe(e);
                    }
                }
            }

        }
        else {
            File file = new File(path);
            // A missing file is not an error: json stays null, and each read step below falls back
            // to its defaults.
            if (file.exists()) {
                try {
                    json = JsonUtil.load(file);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
                catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Only a successful read replaces the tree. apply() runs after the model parts have been
        // filled from whichever tree is current.
        if (json != null) setJson(json);
        readModelParts();
        apply();
        return null;
    }

    /**
     * A JSONException in one step skips every later step, leaving those model parts as they were;
     * it is logged, not thrown.
     */
    private void readModelParts() {
        try {
            readLocationInfos();
            readUnitSystem();
            readLocationManager();
            readFavoriteLandscapes();
            readWidgetInfos();
        } catch (JSONException e) {
            D.severe(RsUtil.formatStackTrace(e));
        }
    }

    /**
     * Favorite landscapes are not written here. readFavoriteLandscapes rebuilds them from the
     * native landscapes on each load and reads only the primary id.
     */
    private void writeModelParts() {
        try {
            writeLocationInfos();
            writeLocationManager();
            writeUnitSystem();
            writeWidgetInfos();
        } catch (JSONException e) {
            D.severe(RsUtil.formatStackTrace(e));
        }
    }

    /**
     * Reads each entry of 'locations/location'; without that array the built-in list of five
     * default locations is used. The id under 'server' is normalized and looked up, so an existing
     * LocationInfo is updated in place. A new one is added to the collection only when its
     * readJson returns true.
     */
    private void readLocationInfos() throws JSONException {
        JSONArray a = JsonUtil.getArray(myJson, "locations/location");
        if (a == null) {
            JSONObject defaultLocationInfos = new JSONObject(DEFAULT_LOCATION_INFOS_NODE_STRING);
            a = defaultLocationInfos.getJSONArray("location");
        }

        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            String id = JsonUtil.getAttribute(JsonUtil.getJson(o, "server", false), "id");
            id = LocationUtil.normalizeId(id);
            LocationInfo info = LocationInfoCollection.geti().get(id);
            boolean newInfo = false;
            if (info == null) {
                info = new LocationInfo(null);
                newInfo = true;
            }

            if (info.readJson(o) && newInfo) {
                LocationInfoCollection.geti().put(info);
            }
        }
    }

    /**
     * Rebuilds the 'locations' subtree from scratch. Collected ids that the model no longer uses
     * first lose their picture landscape; then only the used ids are written, in the order
     * collectUsedLocationIds gives. Example: collected {a, b, c} and used [a, c] purges b's
     * picture and writes two entries.
     */
    private void writeLocationInfos() throws JSONException {
        HostModel model = Host.geti().getModel();

        JsonUtil.deleteNode(myJson, "locations");
        JSONObject locationsNode = new JSONObject();
        myJson.put("locations", locationsNode);
        JSONArray a = new JSONArray();
        locationsNode.put("location", a);

        ArrayList<String> usedIds = model.collectUsedLocationIds();
        Set<String> collectedIds = LocationInfoCollection.geti().cloneCollectedIds();
        // After removeAll, only ids that no used location refers to remain.
        collectedIds.removeAll(usedIds);
        for (String id : collectedIds) {
            deletePictureLandscapeIfHave(id);
        }

        for (String id : usedIds) {
            LocationInfo info = LocationInfoCollection.geti().get(id);
            // A used id without an info is logged and skipped, so the saved list can be shorter
            // than usedIds.
            if (info == null) {
                D.severe("writeLocationInfos(), LocationInfo missing, id=" + id);
                continue;
            }

            JSONObject o = new JSONObject();
            info.writeJson(o);
            a.put(o);
        }
    }

    /**
     * Only landscape ids beginning with 'picture.' are deleted through HostModel and cleared from
     * the info. Other landscapes are kept, and the info itself stays in the collection.
     */
    private void deletePictureLandscapeIfHave(String locationId) {
        D.p("Options.purgeLocation(), id=" + locationId);
        LocationInfo info = LocationInfoCollection.geti().get(locationId);
        String landscapeId = info.getLandscape();
        if (landscapeId == null || !landscapeId.startsWith("picture.")) return;
        HostModel.deletePictureLandscape(landscapeId);
        info.setLandscape(null);
    }

    /**
     * Reads favorites from 'favoriteLocations', or from the default node when it is absent. A home
     * id the manager does not hold is dropped, and homeLocationConfirmed is true only when a home
     * id remains.
     */
    public void readLocationManager() throws JSONException {
        HostModel model = Host.geti().getModel();
        LocationManager manager = model.getLocationManager();
        JSONObject node = (JSONObject)JsonUtil.getChild(myJson, "favoriteLocations");
        if (node == null) {
            node = new JSONObject(DEFAULT_FAVORITE_LOCATIONS_NODE_STRING);
        }
        manager.readJson(node);
        if (!manager.have(manager.getUserHomeId())) manager.setUserHomeId(null);
        model.homeLocationConfirmed = manager.getUserHomeId() != null;
    }

    /**
     * Replaces the 'favoriteLocations' subtree with a fresh node that the manager fills.
     */
    private void writeLocationManager() throws JSONException {
        LocationManager manager = Host.geti().getModel().getLocationManager();

        JsonUtil.deleteNode(myJson, "favoriteLocations");
        JSONObject favoriteNode = new JSONObject();
        myJson.put("favoriteLocations", favoriteNode);
        manager.writeJson(favoriteNode);
    }

    /**
     * Clears the favorites and re-adds the native landscapes. The default id comes from the
     * 'primary' attribute of 'landscapes', with a built-in native id when that attribute is
     * absent. The tree is taken through geti(), not this; they are the same object when loading
     * goes through geti().
     */
    private void readFavoriteLandscapes() {
        HostModel model = Host.geti().getModel();
        FavoriteLandscapes fl = model.getFavoriteLandscapes();
        fl.clear();
        addNativeLandscapes();
        JSONObject n = (JSONObject)JsonUtil.getChild(Options.geti().getJson(), "landscapes");
        fl.setDefaultId(JsonUtil.getAttribute(n, "primary", "com.yowindow.village"));
        fl.apply();
    }

    private void addNativeLandscapes() {
        HostModel model = Host.geti().getModel();
        FavoriteLandscapes fl = model.getFavoriteLandscapes();
        for (NativeLandscapes.Item item : NativeLandscapes.ALL) {
            // Items for which createInfo returns null are skipped, so they are neither registered
            // nor added to the favorites.
            LandscapeInfo info = NativeLandscapes.createInfo("landscape", item);
            if (info == null) continue;
            LandscapeInfoCollection.geti().put(info);
            fl.add(info.getId());
        }
    }

    /**
     * Widget infos are left untouched when there is no 'widgets' node.
     */
    public void readWidgetInfos() throws JSONException {
        WidgetInfos infos = Host.geti().getModel().getWidgetInfos();
        JSONObject node = (JSONObject)JsonUtil.getChild(myJson, "widgets");
        if (node != null) {
            infos.readJson(node);
        }
    }

    /**
     * Drops the old 'widgets' subtree and writes a fresh one from the current widget infos.
     */
    private void writeWidgetInfos() throws JSONException {
        WidgetInfos infos = Host.geti().getModel().getWidgetInfos();
        JsonUtil.deleteNode(myJson, "widgets");
        JSONObject n = new JSONObject();
        myJson.put("widgets", n);
        infos.writeJson(n);
    }

    /**
     * The id is chosen in this order: the stored 'unitSystem/selected' attribute, then the id
     * detected from the system locale, then 'us' if UnitManager does not know the id. Example: a
     * stored id 'xyz' that UnitManager lacks is logged and 'us' is selected.
     */
    public void readUnitSystem() throws JSONException {
        JSONObject unitSystemNode = JsonUtil.getJson(myJson, "unitSystem");
        String id = null;
        if (unitSystemNode != null) {
            id = JsonUtil.getAttribute(unitSystemNode, "selected");
        }

        if (id == null) {
            id = UnitManager.geti().detectUnitSystemIdForSystemLocale();
        }

        UnitSystem system = UnitManager.geti().getUnitSystem(id);
        if (system == null) {
            //	unknown id, fall back to US units
            D.severe("Unexpected unit system, id=" + id);
            id = "us";
            system = UnitManager.geti().getUnitSystem(id);
        }

        // For 'custom', the stored 'customUnitSystem' values are read into the system and applied
        // before selection. Without that node, custom is still selected with whatever values it
        // already holds.
        if (RsUtil.equal(id, "custom")) {
            JSONObject customUnitSystemNode = JsonUtil.getJson(unitSystemNode, "customUnitSystem");
            if (customUnitSystemNode == null) {
                D.severe("customUnitSystem node missing");
            }
            else {
                system.read(customUnitSystemNode);
                system.apply();
            }
        }
        UnitManager.geti().selectUnitSystem(id);
    }

    /**
     * Stores the selected id. Only the custom system also writes its values under
     * 'customUnitSystem', which readUnitSystem reads back.
     */
    private void writeUnitSystem() throws JSONException {
        JSONObject n = JsonUtil.requestEmptyNode(myJson, "unitSystem");
        UnitSystem system = UnitManager.geti().getUnitSystem();
        String id = system.getId();
        JsonUtil.setAttribute(n, "selected", id);
        if (id == "custom") {
            JSONObject customNode = JsonUtil.getJson(n, "customUnitSystem", true);
            system.write(customNode);
        }
    }
    //******************************************************************************************************
    //		DEFAULTS
    //******************************************************************************************************

    private static final String DEFAULT_LOCATION_INFOS_NODE_STRING = "{\n" +
            "\t\t\"location\": [\n" +
            "        {\n" +
            "           \"landscape\": \"com.yowindow.airport\",\n" +
            "\t\t    \"server\": {\n" +
            "                \"id\": \"gn:5128581\",\n" +
            "                \"name\": \"New York City\",\n" +
            "                \"path\": \"6252001/5128638/5128581\",\n" +
            "                \"latitude\": \"40.71\",\n" +
            "                \"longitude\": \"-74.01\",\n" +
            "                \"e_time_zone\": \"-5:00\",\n" +
            "                \"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n" +
            "                \"icao\": \"KNYC\",\n" +
            "                \"e_digest\": \"e9d8000d36815add5791c344fb185d57_-5:00\"\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"landscape\": \"com.yowindow.airport\",\n" +
            "\t\t    \"server\": {\n" +
            "                \"id\": \"gn:1835848\",\n" +
            "                \"name\": \"Seoul\",\n" +
            "                \"path\": \"1835841/1835847/1835848\",\n" +
            "                \"latitude\": \"37.57\",\n" +
            "                \"longitude\": \"126.98\",\n" +
            "                \"e_time_zone\": \"9:00\",\n" +
            "                \"season_map\": \"01.14:winter/03.04:spring/05.01:summer/10.30:autumn/12.15:naked\",\n" +
            "                \"icao\": \"RKSS\",\n" +
            "                \"e_digest\": \"490c62f359ba05084ffc04a1003f5d03_9:00\"\n" +
            "            }\n" +
            "        },\n" +
            "\n" +
            "\n" +
            "        {\n" +
            "            \"landscape\": \"com.yowindow.oriental\",\n" +
            "\t\t    \"server\": {\n" +
            "                \"id\": \"gn:1850147\",\n" +
            "                \"name\": \"Tokyo\",\n" +
            "                \"path\": \"1861060/1850144/1850147\",\n" +
            "                \"latitude\": \"35.61\",\n" +
            "                \"longitude\": \"139.58\",\n" +
            "                \"e_time_zone\": \"9:00\",\n" +
            "                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
            "                \"icao\": \"RJTT\",\n" +
            "                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"landscape\": \"com.yowindow.seaside\",\n" +
            "\t\t    \"server\": {\n" +
            "                \"id\": \"gn:5368361\",\n" +
            "                \"name\": \"Los Angeles\",\n" +
            "                \"path\": \"6252001/5332921/5368361\",\n" +
            "                \"latitude\": \"34.05\",\n" +
            "                \"longitude\": \"-118.24\",\n" +
            "                \"e_time_zone\": \"-8:00\",\n" +
            "                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
            "                \"icao\": \"KCQT\",\n" +
            "                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"landscape\": \"com.yowindow.sky\",\n" +
            "\t\t    \"server\": {\n" +
            "                \"id\": \"gn:2643743\",\n" +
            "                \"name\": \"London\",\n" +
            "                \"path\": \"2635167/6269131/2643743\",\n" +
            "                \"latitude\": \"51.51\",\n" +
            "                \"longitude\": \"-0.13\",\n" +
            "                \"e_time_zone\": \"0:00\",\n" +
            "                \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n" +
            "                \"icao\": \"EGWU\",\n" +
            "                \"e_digest\": \"6d5c97e2dbc14ce8d2ded40d15f923c3_0:00\"\n" +
            "            }\n" +
            "        }\n" +
            "\t    ]\n" +
            "    }";

    /**
     * Favorites used when none are stored. Its five ids match those in the default location infos,
     * so each default favorite has a matching info. The keys are unquoted, which the org.json
     * parser accepts.
     */
    private static final String DEFAULT_FAVORITE_LOCATIONS_NODE_STRING = "\t\t    {" +
            "\t\t      location: [ " +
            "\t\t\t\t{id:\"gn:5128581\"},\n" +
            "\t\t\t\t{id:\"gn:1835848\"},\n" +
            "\t\t\t  \t{ id:\"gn:1850147\"},\n" +
            "\t\t\t  \t{ id:\"gn:5368361\"},\n" +
            "\t\t      \t{ id:\"gn:2643743\"}\n" +
            "\t\t\t\t]\n" +
            "\t\t    }";

    /**
     * Creates the shared instance on the first call, with no locking.
     */
    public static Options geti() {
        if (ourInstance == null) {
            ourInstance = new Options();
        }
        return ourInstance;
    }

    /**
     * Replaces the tree with an empty object. The model is not touched until the next read or
     * write.
     */
    public void clear() {
        setJson(new JSONObject());
    }

    @Override
    public String toString() {
        // Returns the tree formatted by JsonUtil, not an object identity.
        return JsonUtil.format(myJson);
    }

}
