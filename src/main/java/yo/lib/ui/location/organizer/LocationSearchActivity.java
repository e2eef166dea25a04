/*
 * Lets the user search for a place and returns the chosen location id and name to the calling
 * activity. A search intent sends the term to the suggestion server and fills the list from the
 * response, sorted by name and country. Picking a row, or receiving a VIEW intent that carries a
 * suggestion as JSON, looks the id up in LocationInfoCollection. If it is not there, the info is
 * loaded from the location server before the result is set. The list, the progress container and
 * the error view are switched so that while a load runs only the progress shows, and after it
 * either the list or the error view.
 */
package yo.lib.ui.location.organizer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonLoadTask;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.util.StringUtil;

import yo.lib.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.server.YoServer;

public class LocationSearchActivity extends ActionBarActivity {
    //--------------------------------------
    // Static properties
    //--------------------------------------
    public static final String EXTRA_LOCATION_ID = "extraLocationId";
    /**
     * Result extra carrying mySuggestedName; EXTRA_LOCATION_ID carries the normalized id.
     */
    public static final String EXTRA_NAME = "extraName";
    /**
     * Input extras read in onCreate: the base URL of the suggestion search and an optional lang
     * value for it.
     */
    public static final String EXTRA_SERVER_URL = "extraServerUrl";
    public static final String EXTRA_LANGUAGE = "extraLanguage";
    //--------------------------------------

    private String myServerUrl;
    private String myLanguage;
    private ListView myListView;
    LocationSearchActivity.Adapter myAdapter;
    /**
     * Non-null only while a suggestion load is running; onSearchFinish clears it.
     */
    JsonLoadTask mySuggestionsLoadTask;
    private EventListener onSuggestionsLoadFinish = new EventListener() {
        @Override
        public void onEvent(Event e) {
            onSearchFinish(e);
        }
    };
    /**
     * Ends the info load started by loadInfo: it hides the progress, shows the list again, and
     * either shows the load error or turns the JSON into the result for mySuggestedId.
     */
    private EventListener onInfoLoadFinish = new EventListener() {
        @Override
        public void onEvent(Event e) {
            JsonLoadTask task = (JsonLoadTask) e.getTarget();
            myInfoLoadTask = null;
            myProgressContainer.setVisibility(View.GONE);
            showContent();
            JSONObject json = task.getJson();
            if (json == null) {
                onError(task.getError());
                return;
            }
            onLocationChoosen(mySuggestedId, json);
        }
    };
    JsonLoadTask myInfoLoadTask;
    LinearLayout myProgressContainer;
    View myErrorView;
    Button myRetryButton;
    /**
     * Set only when the picked location is not cached, so the info-load handler knows which id it
     * loaded.
     */
    String mySuggestedId;
    /**
     * Reads the id and name of the tapped suggestion; the id is normalized only when the result is
     * built in onLocationChoosen.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = (Adapter) parent.getAdapter();
            JSONObject suggestion = adapter.getItem(position);
            String id2 = JsonUtil.getAttribute(suggestion, "geoname_id");
            String name = JsonUtil.getAttribute(suggestion, "name");
            onSuggestionSelected(id2, name);
        }
    };
    /**
     * Assigned only in the uncached branch of onSuggestionSelected; it is the value sent as
     * EXTRA_NAME.
     */
    String mySuggestedName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_search);
        setTitle(RsLocale.get("Locations"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras come back null; a null language leaves the lang parameter out of the
        // search URL.
        myServerUrl = getIntent().getStringExtra(EXTRA_SERVER_URL);
        myLanguage = getIntent().getStringExtra(EXTRA_LANGUAGE);
        // Starts empty and is filled in onSearchFinish.
        myAdapter = new Adapter(this, new ArrayList<JSONObject>());
        myListView = ((ListView)findViewById(R.id.search_list));
        myListView.setAdapter(myAdapter);
        myListView.setOnItemClickListener(onItemClick);
        myProgressContainer = (LinearLayout)findViewById(R.id.search_progress_container);

        myErrorView = findViewById(R.id.errorView);
        myErrorView.setVisibility(View.GONE);
        ((TextView) myErrorView.findViewById(R.id.label)).setText(RsLocale.get("Error"));

        myRetryButton = (Button)findViewById(R.id.retryButton);
        myRetryButton.setText(RsLocale.get("Retry"));
        // Retry runs the current intent again, repeating either the search or the info load for a
        // VIEW suggestion.
        myRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myErrorView.setVisibility(View.GONE);
                handleIntent(getIntent());
            }
        });


        handleIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the retry button and onCreateOptionsMenu read the new
        // query instead of the one the activity started with.
        setIntent(intent);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // SEARCH with a query runs a suggestion search, VIEW treats the data string as one
        // suggestion's JSON, and any other action is ignored.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if(query != null) {
                search(query);
            }

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            D.p("ACTION_VIEW");
            String data = intent.getDataString();
            JSONObject json = null;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                D.severe(e);
            }
            // The VIEW path normalizes the id before the cache lookup, unlike the list-click path.
            String id2 = LocationUtil.normalizeId(JsonUtil.getAttribute(json, "geoname_id"));
            String name = JsonUtil.getAttribute(json, "name");
            onSuggestionSelected(id2, name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_search_results_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.location_search_menu_item));

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault (false);
        searchView.setQueryHint(RsLocale.get("Location Search"));
        // Prefills the search box with the query from the current intent.
        searchView.setQuery(getIntent().getStringExtra(SearchManager.QUERY), false);
        searchView.requestFocusFromTouch();
        return super.onCreateOptionsMenu(menu);
    }

    private void search(String term) {

        // Old results are cleared before the request so they don't show next to the new query.
        myAdapter.clear();

        String t;
        try {
            t = URLEncoder.encode(term, "utf-8");
        } catch (UnsupportedEncodingException e) {
            D.severe(e);
            return;
        }
        // The earlier suggestion load is cancelled before the field holding it is replaced.
        if (mySuggestionsLoadTask != null) {
            D.severe("myLoadTask is not null");

            mySuggestionsLoadTask.cancel();
        }
        // Example: term New York with myLanguage en becomes
        // /autocomplete?term=New+York&max_response_count=100&lang=en; a term that StringUtil
        // reports as having hieroglyphs adds &min_term_length=1, and one with exotic chars adds
        // the respond_english_names flag.
        boolean have3 = StringUtil.haveHieroglyph(term);
        boolean haveNotLatin = StringUtil.haveExoticChars(term);
        int minTermLength = -1;
        if (have3) {
            minTermLength = 1;
        }

        String url = myServerUrl + "/cgi-bin/location_suggestion_search/index.pl/autocomplete?term=" + t;
        // request up to 100 results
        url = url + "&max_response_count=100";
        if (minTermLength != -1) {
            url = url + "&min_term_length=" + minTermLength;
        }
        if (haveNotLatin) {
            url = url + "&respond_english_names";
        }
        if (myLanguage != null) {
            url = url + "&lang=" + myLanguage;
        }

        // Only the progress is visible until onSearchFinish runs.
        myErrorView.setVisibility(View.GONE);
        hideContent();
        myProgressContainer.setVisibility(View.VISIBLE);

        mySuggestionsLoadTask = new JsonLoadTask(url);
        mySuggestionsLoadTask.onFinishSignal.add(onSuggestionsLoadFinish);
        mySuggestionsLoadTask.start();


    }
    final void onSuggestionSelected(String id, String name) {
        // A location already in LocationInfoCollection finishes at once without a network load.
        LocationInfo info = LocationInfoCollection.geti().get(id);
        if (info != null) {
            onLocationChoosen(id, info);
        } else {
            mySuggestedId = id;
                    mySuggestedName = name;
                    loadInfo(id);

        }

    }

    private void loadInfo(String id) {
        // Only one info load runs at a time; a new selection cancels the earlier one.
        if (myInfoLoadTask != null) {
            myInfoLoadTask.cancel();
            myInfoLoadTask = null;
        }
        String url = YoServer.geti().locationServerUrl + "/cgi-bin/wimo/server/index.pl";

        // Example for id 123: ?request=world&id=123&version=2&lang= followed by the current locale
        // language, sent to the YoServer location server rather than to myServerUrl.
        url += "?request=world&id=" + id + "&version=2";

        String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
        url += "&lang=" + lang;
        myInfoLoadTask = new JsonLoadTask(url);
        myInfoLoadTask.onFinishSignal.add(onInfoLoadFinish);
        myInfoLoadTask.start();
        myErrorView.setVisibility(View.GONE);
        hideContent();
        myProgressContainer.setVisibility(View.VISIBLE);
    }

    private void onLocationChoosen(String id, JSONObject json) {
        LocationInfo info = null;
        try {
            // On a parse failure info stays null, so the next overload logs it and the activity
            // stays open.
            info = LocationInfoCollection.geti().readServerInfoFromJson(json);
        } catch (JSONException e) {
            // leave info = null
        }
        onLocationChoosen(id, info);
    }

    private void onLocationChoosen(String id1, LocationInfo info) {
        if (info == null) {
            D.severeStackTrace("info is null, skipped");
            return;
        }
        // The result carries the normalized id, whichever path produced it.
        String id = LocationUtil.normalizeId(id1);
        Intent intent = new Intent();
        intent.setClass(this, LocationSearchActivity.class);
        intent.putExtra(EXTRA_LOCATION_ID, id);
        intent.putExtra(EXTRA_NAME, mySuggestedName);
        // RESULT_OK with the id and name extras, then the activity closes.
        setResult(LocationSearchActivity.RESULT_OK, intent);
        finish();

    }

    private void onSearchFinish(Event e) {
        D.p("LocationSearch.onSearchFinish()");
        mySuggestionsLoadTask = null;
        myProgressContainer.setVisibility(View.GONE);
        JSONObject json = ((JsonLoadTask)e.getTarget()).getJson();
        D.p("LocationSearch.search(), json=\n" + (json==null?null:json.toString()));
        showContent();

        // A missing JSON or a reply without response counts as a failed load and shows the task's
        // own error.
        if (json != null && json.has("response")) {
            // Checked only when response is present; a server error replaces the results with the
            // error view.
            Exception error = findServerSideError(json);
            if (error != null) {
                onError(error);
                return;
            }
            JSONObject responsNode = JsonUtil.getJson(json, "response");
            JSONArray documentArray = JsonUtil.getArray(responsNode, "docs");
            // Entries that are not JSON objects are logged and skipped; the others go into the
            // adapter in server order until the sort below.
            for (int i = 0; i < documentArray.length(); i++) {
                JSONObject entry = null;
                try {
                    entry = documentArray.getJSONObject(i);
                } catch (JSONException e1) {
                   D.severe(e1); // ignore the entry
                }
                if (entry == null) continue;

                myAdapter.add(entry);
            }
            myAdapter.sort();
            // No results shows a nothing-found message in the error view, with the error text,
            // illustration and retry button hidden.
            if (myAdapter.getItemCount() == 0) {
                ((TextView) myErrorView.findViewById(R.id.title)).setText(
                        RsLocale.get("Nothing found, try refine your search"));
                ((TextView) myErrorView.findViewById(R.id.description)).setText("");
                TextView errorText = (TextView) myErrorView.findViewById(R.id.error);
                errorText.setText("");
                errorText.setVisibility( View.GONE);
                findViewById(R.id.illustration).setVisibility(View.GONE);
                myRetryButton.setVisibility(View.GONE);
                myErrorView.setVisibility(View.VISIBLE);
                hideContent();
            }
        } else {
            myAdapter.clear();
            Exception error = ((JsonLoadTask)e.getTarget()).getError();
            onError(error);
        }
    }

    private void onError(Exception error) {
        TextView errorText = (TextView) myErrorView.findViewById(R.id.error);
        if (error != null) {
            errorText.setText(error.getMessage());
        } else {
            errorText.setText("Unknown error");
            D.severe("We've got error with null exception");
        }
        // The nothing-found branch hides the error text and retry button, so they are made visible
        // again here.
        errorText.setVisibility(View.VISIBLE);
        myRetryButton.setVisibility(View.VISIBLE);
        myErrorView.setVisibility(View.VISIBLE);
        hideContent();
    }

    private void hideContent() {
        myListView.setVisibility(View.GONE);
    }

    final void showContent() {
        myListView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: an error node with id 5 and $t text Bad term yields an Exception with the message
     * id=5, Bad term; no error node yields null.
     */
    final Exception findServerSideError(JSONObject json) {
        if (json.has("error")) {
            JSONObject error = JsonUtil.getJson(json, "error");
            String text = JsonUtil.getAttribute(error, "$t");
            text = "id=" + JsonUtil.getAttribute(error, "id") + ", " + text;
            return new Exception(text);
        }
        return null;
    }

    /**
     * The suggestions found, one row each: the place name over its country.
     */
    static class Adapter extends ArrayAdapter<JSONObject> {
        private LayoutInflater myInflater;

        Adapter(Context context, ArrayList<JSONObject> items) {
            super(context, R.layout.location_search_list_item, items);
            myInflater = LayoutInflater.from(context);
        }

        /**
         * Orders the suggestions by name, then country.
         */
        void sort() {
            sort(new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // Case-insensitive, with a missing name or country taken as an empty string,
                    // so such entries sort first; names that differ only in case fall back to the
                    // country.
                    int result = String.CASE_INSENSITIVE_ORDER.compare(JsonUtil.getAttribute(a, "name", ""), JsonUtil.getAttribute(b, "name", ""));
                    if (result != 0) return result;
                    return String.CASE_INSENSITIVE_ORDER.compare(JsonUtil.getAttribute(a, "country_name", ""), JsonUtil.getAttribute(b, "country_name", ""));
                }
            });
        }

        /**
         * Same as getCount, named for the empty-result check in onSearchFinish.
         */
        int getItemCount() {
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its two texts are replaced.
            if (convertView == null) convertView = myInflater.inflate(R.layout.location_search_list_item, parent, false);
            JSONObject item = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(JsonUtil.getAttribute(item, "name", ""));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(JsonUtil.getAttribute(item, "country_name", ""));
            return convertView;
        }
    }
}
