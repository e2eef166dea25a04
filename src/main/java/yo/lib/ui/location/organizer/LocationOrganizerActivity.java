/*
 * Lets the user arrange a list of location ids. Entries can be reordered by long-press drag,
 * removed by fling or from the properties screen, marked as home, and added through search,
 * alongside a switchable current-location row. onCreate builds LocationOrganizerItem entries from
 * the intent's ids and home id and hands them to a drag-sort list, and later edits change the
 * adapter contents and myHomeId. A new location arrives from a search result or a view intent.
 * When its info is not yet in LocationInfoCollection, loadInfo fetches it as JSON and
 * onInfoLoadFinish passes it to onLocationChoosen. done packs the adapter order, home id,
 * selection and geo-location state into the result intent and finishes; it runs on back, on up,
 * and in select-on-choice mode on a tap or a newly chosen location.
 */
package yo.lib.ui.location.organizer;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonLoadTask;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.util.RsUtil;

import yo.lib.R;
import yo.lib.model.location.GeoLocationInfo;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.server.YoServer;
import yo.lib.ui.location.LocationGlobalContext;
import yo.lib.ui.location.properties.LocationPropertiesActivity;

public class LocationOrganizerActivity extends ActionBarActivity {
	/**
	 * Intent extra keys read in onCreate. EXTRA_SERVER_SCRIPT_URL is required: onCreate throws
	 * when it is absent.
	 */
	public static final String EXTRA_SERVER_SCRIPT_URL = "serverScriptUrl";
	public static final String EXTRA_IDS = "yo.app.ids";
	public static final String EXTRA_HOME_ID = "homeId";
	public static final String EXTRA_GEO_LOCATION_INFO = "geoLocationInfo";
	public static final String EXTRA_GEO_LOCATION_ID = "geoLocationId";
	public static final String EXTRA_SELECTED_ID = "selectedId";
	public static final String EXTRA_MENU_ID = "menuId";
	public static final String EXTRA_READ_ONLY = "readOnly";
	public static final String EXTRA_SELECT_ON_CHOICE = "selectOnChoice";
	public static final String EXTRA_SERVER_LOCATION_INFO_JSON_TEXT = "serverLocationInfoJsonText";
	public static final String EXTRA_GLOBAL_LOCATION_CONTEXT = "globalLocationContext";
	public static final String EXTRA_GEO_LOCATION_ENABLED = "geoLocationEnabled";

	/**
	 * Whether home is shown as a separate list item.
	 * If home is not shown, it is only marked in the list.
	 */
	public static final String EXTRA_SHOW_HOME = "showHome";

	/**
	 * Request codes that onActivityResult uses to tell a search result from a properties result;
	 * any other code is treated as carrying server JSON.
	 */
	public final static int ACTIVITY_REQUEST_LOCATION_SEARCH = 1;
	public final static int ACTIVITY_REQUEST_PROPERTIES = 2;

	/**
	 * Alpha value of the info button in the geo-location field.
	 */
	public final static float INFO_BUTTON_ALPHA = 0.3f;

	/**
	 * Id and name of the last search suggestion whose info is being fetched; the retry button
	 * reloads mySuggestedId, and onInfoLoadFinish passes it to onLocationChoosen.
	 */
	String mySuggestedId;
	String mySuggestedName;

	View myErrorView;
    Button myRetryButton;

	private String myServerScriptUrl;
	private String mySelectedId;
	private boolean myIsSelectOnChoice;
	private String myHomeId;
	private String myGeoLocationId;
	/**
	 * Raw list passed to the adapter constructor; onCreateContextMenu and removeItem read and
	 * change it directly, while other methods go through the adapter.
	 */
	private ArrayList myList;
	private boolean myIsReadOnly;

	LinearLayout myProgressContainer;

	private DragSortController myListController;
	private DragSortListView myListView;
	LocationOrganizerAdapter myAdapter;
	private boolean myShowHome;
	GeoLocationInfo myGeoLocationInfo;
	private LocationGlobalContext myLocationGlobalContext;
    private TextView myGeoLocationTextView;
    private TextView myGeoLocationNameTextView;
    private ImageButton myGeoLocationInfoButton;
    private boolean myIsGeoLocationEnabled;
    SwitchCompat myGeoLocationSwitch;
    private View myGeoLocationView;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In select-on-choice mode a tap returns the tapped id at once; otherwise it opens the
			// properties screen for that item.
			if (myIsSelectOnChoice) {
				LocationOrganizerItem item = myAdapter.getItem(position);
                done(item.locationId);
				return;
			}
			
			LocationOrganizerItem item = myAdapter.getItem(position);
			String locationId = item.locationId;
			Intent intent = createPropertiesActivityIntent(item);
			intent.putExtra("id", locationId);
			intent.putExtra("selectedId", mySelectedId);
			startActivityForResult(intent, ACTIVITY_REQUEST_PROPERTIES);
		}
	};

	private View.OnClickListener onGeoLocationInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = createPropertiesActivityIntent(null);
			intent.putExtra("id", myGeoLocationId);
			intent.putExtra("isGeoLocation", true);
			intent.putExtra("selectedId", mySelectedId);
			startActivityForResult(intent, ACTIVITY_REQUEST_PROPERTIES);
		}
	};

	private View.OnClickListener onInfoButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The adapter stores the row position as the button's tag, so the Integer cast needs
			// that tag to be set.
			int position = (Integer)view.getTag();
			LocationOrganizerItem item = myAdapter.getItem(position);
			Intent intent = createPropertiesActivityIntent(item);
			intent.putExtra("id", item.locationId);
			intent.putExtra("selectedId", mySelectedId);
			startActivityForResult(intent, ACTIVITY_REQUEST_PROPERTIES);
		}
	};

    private View.OnClickListener onGeoLocationTextFieldClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setChecked fires onGeoLocationToggle, which already applies the new state, so the
            // direct call that follows finds the value unchanged and does nothing; it only acts if
            // the listener was skipped.
            boolean enabled = (!myIsGeoLocationEnabled);
            myGeoLocationSwitch.setChecked(enabled);
            setGeoLocationEnabled(enabled);
        }
    };

    private CompoundButton.OnCheckedChangeListener onGeoLocationToggle = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // initGeoItem sets the switch in onCreate before the adapter exists. This guard keeps
            // that early callback away from setGeoLocationEnabled, which calls
            // notifyDataSetChanged on the adapter.
            if (myAdapter == null) return;
            boolean isChecked = myGeoLocationSwitch.isChecked();
            setGeoLocationEnabled(isChecked);
        }
    };
	/**
	 * At most one fetch is held here. loadInfo and onDestroy cancel it, and onInfoLoadFinish
	 * disposes it and clears the field.
	 */
	JsonLoadTask myInfoLoadTask;

	private EventListener onInfoLoadFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Content is shown again in every outcome. A null body (the load failed) or an "error"
			// member in the reply shows the error view and its retry button instead of adding the
			// location.
			myProgressContainer.setVisibility(View.GONE);
			showContent();
			JSONObject json = myInfoLoadTask.getJson();
			myInfoLoadTask.dispose();
			myInfoLoadTask = null;
			if (json == null) {
				myErrorView.setVisibility(View.VISIBLE);
				return;
			}
			Exception error = findServerSideError(json);
			if (error != null) {
				D.severe(error);
				myErrorView.setVisibility(View.VISIBLE);
				return;
			}
			onLocationChoosen(mySuggestedId, json);
		}
	};

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Rebuilds the adapter order with the dragged item moved from "from" to position "to".
			// Example with items A,B,C,D, from=0 and to=2: B,C,A,D.
			LocationOrganizerItem items[] = new LocationOrganizerItem[myAdapter.getCount()];
			// The items are copied out first because clear() empties the adapter before they are
			// re-added.
			int count = myAdapter.getCount();
			for (int i = 0; i < count; i++) {
				items[i] = myAdapter.getItem(i);
			}
			myAdapter.clear();
			LocationOrganizerItem item = items[from];
			for (int i = 0; i < count; i++) {
				if (i == from) continue;
				myAdapter.add(items[i]);
			}
			// The dragged item is added back last, so "to" indexes the list without it, which is
			// the position the drop reported.
			myAdapter.insert(item, to);
			myAdapter.notifyDataSetChanged();
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Reached when a row is flung away, since the controller enables FLING_REMOVE.
			LocationOrganizerItem item = myAdapter.getItem(which);
			removeItem(item);
		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Drag auto-scroll runs at a fixed speed, whatever the drag distance w and elapsed
			// time t are.
			return 0.5f;
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		myServerScriptUrl = intent.getStringExtra(EXTRA_SERVER_SCRIPT_URL);
		if (myServerScriptUrl == null) throw new RuntimeException("myServerScriptUrl is null");
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
		myLocationGlobalContext = (LocationGlobalContext)intent.getSerializableExtra(EXTRA_GLOBAL_LOCATION_CONTEXT);
		this.myGeoLocationInfo = (GeoLocationInfo)intent.getSerializableExtra(EXTRA_GEO_LOCATION_INFO);

		myIsReadOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false);
		myIsSelectOnChoice = intent.getBooleanExtra(EXTRA_SELECT_ON_CHOICE, false);

		// Same key as EXTRA_SELECTED_ID; it is forwarded to the properties screen and used below
		// to find a position.
		mySelectedId = intent.getStringExtra("selectedId");

		setContentView(R.layout.location_organizer_layout);

        myGeoLocationView = findViewById(R.id.geo_location);
		myListView = (DragSortListView) findViewById(R.id.orginaizerList);
		myListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		myListView.setOnItemClickListener(onItemClickListener);

		myHomeId = intent.getStringExtra(EXTRA_HOME_ID);
		myShowHome = intent.getBooleanExtra(EXTRA_SHOW_HOME, false);
        myGeoLocationId = intent.getStringExtra(EXTRA_GEO_LOCATION_ID);
        myIsGeoLocationEnabled = intent.getBooleanExtra(EXTRA_GEO_LOCATION_ENABLED, false);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run after setContentView and after myGeoLocationId and myIsGeoLocationEnabled are
        // read, because it looks up views and uses both fields.
        initGeoItem();

		myList = new ArrayList();

		// With showHome the home gets its own leading row flagged home. Without showHome, the
		// matching id row instead gets homeMark, but only while geo-location is off. Example: ids
		// [a,b], home b, showHome false, geo off gives rows a, b with b marked.
		if (myShowHome && myHomeId != null) {
			LocationOrganizerItem item = new LocationOrganizerItem(myHomeId);
			item.home = true;
			myList.add(item);
		}

		if (ids != null) {
			for(String id : ids) {
				LocationOrganizerItem item = new LocationOrganizerItem(id);
				if (!myShowHome && myHomeId != null) item.homeMark =  (myHomeId.equals(id) && !isGeoLocationEnabled());
				myList.add(item);
			}
		}

		setTitle(RsLocale.get("Locations"));

		myAdapter = new LocationOrganizerAdapter(this, myList);
		myAdapter.setOnInfoButtonClickListener(onInfoButtonClick);
		myListView.setAdapter(myAdapter);


		myListView.setDropListener(onDrop);
		myListView.setRemoveListener(onRemove);
		myListView.setDragScrollProfile(ssProfile);
		

		// Drags start on long press and flings remove rows. The controller both draws the floating
		// row and receives the list's touches, so it is registered in both roles.
		myListController = new DragSortController(myListView);
		myListController.setDragInitMode(DragSortController.ON_LONG_PRESS);
		myListController.setRemoveEnabled(true);
		myListController.setRemoveMode(DragSortController.FLING_REMOVE);
		myListController.setBackgroundColor(0);
		myListView.setFloatViewManager(myListController);
		myListView.setOnTouchListener(myListController);
        myListView.setDragEnabled(true);

		int pos = ids != null ? ids.indexOf(mySelectedId) : -1;


		myProgressContainer = (LinearLayout) findViewById(R.id.search_progress_container);
		myErrorView = findViewById(R.id.errorView);

        myErrorView.setVisibility(View.GONE);
        TextView label = (TextView)myErrorView.findViewById(R.id.label);
        label.setText(RsLocale.get("Error"));
        myRetryButton = (Button)findViewById(R.id.retryButton);
        myRetryButton.setText(RsLocale.get("Retry"));
        myRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfo(mySuggestedId);
            }
        });

		// The launching intent may itself be a search or view intent, so it is handled here as
		// well as in onNewIntent.
		handleIntent(getIntent());
	}


    @Override
    protected void onDestroy() {
        // Cancelling stops onInfoLoadFinish from touching views after the activity is gone.
        if (myInfoLoadTask != null) {
            myInfoLoadTask.cancel();
            myInfoLoadTask = null;
        }
        super.onDestroy();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// ACTION_SEARCH forwards the query to LocationSearchActivity. ACTION_VIEW carries a JSON
		// suggestion in its data string, unless that string is the literal "error".
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			search(query);
		}
		else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			D.p("ACTION_VIEW");
			String jsonText = intent.getDataString();
			if (!"error".equals(jsonText)) {
				JSONObject json = null;
				try {
					json = new JSONObject(jsonText);
				}
				catch(JSONException e) {
					D.severe(e);
				}
				// If parsing failed, json is still null when these reads run.
				String id = LocationUtil.normalizeId(JsonUtil.getAttribute(json, "geoname_id"));
				String name = JsonUtil.getAttribute(json, "name");
				onSuggestionSelected(id, name);
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void search(String query) {
		Intent intent = new Intent(this, LocationSearchActivity.class);
		// The search screen is started for a result; onActivityResult routes its answer by
		// ACTIVITY_REQUEST_LOCATION_SEARCH. Without a location server URL the search is dropped.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		String serverUrl = YoServer.geti().locationServerUrl;
		if (serverUrl == null) {
			D.severeStackTrace("locationServerUrl is null, skipped");
		}
		else {
			intent.putExtra("extraServerUrl", serverUrl);
			intent.putExtra("extraLanguage", RsLocale.getLocaleLang(RsLocale.getLocale()));
			startActivityForResult(intent, ACTIVITY_REQUEST_LOCATION_SEARCH);
		}
	}

	/**
	 * Hides the geo row and the list while a fetch runs; showContent undoes this when the fetch
	 * finishes.
	 */
	private void hideContent() {
        if (myGeoLocationView == null) throw new RuntimeException("myGeoLocationView is null, myServerUrl=" + myServerScriptUrl);
        myGeoLocationView.setVisibility(View.GONE);
		myListView.setVisibility(View.GONE);		
	}

	final void showContent() {
        myGeoLocationView.setVisibility(View.VISIBLE);
		myListView.setVisibility(View.VISIBLE);
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Read-only mode adds no menu, so neither search nor add location is offered.
		if (myIsReadOnly) {
			return super.onCreateOptionsMenu(menu);
		}

		// Inflate the menu; this adds items to the action bar if it is present.
		int menuId = R.menu.location_organizer_menu;
		if (menuId != -1) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(menuId, menu);


			MenuItem menuItem = menu.findItem(R.id.location_search_menu_item);
			SearchView searchView = (SearchView)MenuItemCompat.getActionView(menuItem);
			
	        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
	        // Uses this activity's searchable configuration for the embedded search view.
	        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setQueryHint(RsLocale.get("Location Search"));
		}
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up and back both end in done(null), which returns the edited list with no selection.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if (item.getItemId() == R.id.action_add_location) {
			openSuggestionSearch();
		}
		else return super.onOptionsItemSelected(item);

		return true;
	}

	private void openSuggestionSearch() {
		onSearchRequested();
	}

	@SuppressLint("NewApi")
    private void initGeoItem() {
        // The label always reads "Current Location". The second text view shows the stored name
        // for myGeoLocationId, or stays empty if that id is unknown.
        String none = RsLocale.get("Current Location");

        String name = null;
        if (myGeoLocationId != null) {
            LocationInfo info = LocationInfoCollection.geti().get(myGeoLocationId);
            if (info != null) name = info.getName();
        }
		this.myGeoLocationTextView = (TextView)findViewById(R.id.title_current_location);
		myGeoLocationTextView.setText(none);
        myGeoLocationTextView.setEnabled(myIsGeoLocationEnabled);
        myGeoLocationTextView.setOnClickListener(onGeoLocationTextFieldClick);


        this.myGeoLocationNameTextView = (TextView)findViewById(R.id.name_geo_location);
        myGeoLocationNameTextView.setText(name != null ? name : "");
        myGeoLocationNameTextView.setEnabled(myIsGeoLocationEnabled);
        myGeoLocationNameTextView.setOnClickListener(onGeoLocationTextFieldClick);

        myGeoLocationInfoButton = (ImageButton)findViewById(R.id.info_button_geo_location);
        myGeoLocationInfoButton.setOnClickListener(onGeoLocationInfoClickListener);
        myGeoLocationInfoButton.setEnabled(myIsGeoLocationEnabled);

        // View.setAlpha exists only from API 11, so older devices show the button fully opaque.
        if (Build.VERSION.SDK_INT >= 11) myGeoLocationInfoButton.setAlpha(INFO_BUTTON_ALPHA);

        // INVISIBLE rather than GONE, so the row keeps its layout when the button hides.
        int visibility = myIsGeoLocationEnabled ? View.VISIBLE : View.INVISIBLE;
        myGeoLocationInfoButton.setVisibility(visibility);

        myGeoLocationSwitch = (SwitchCompat)findViewById(R.id.switch_geo_location);
        myGeoLocationSwitch.setOnCheckedChangeListener(onGeoLocationToggle);
        myGeoLocationSwitch.setChecked(myIsGeoLocationEnabled);

	}

	/**
	 * Starts from the extras every properties request shares. A null item means the geo-location
	 * entry, which gets no isHome or showHomeButton.
	 */
	final Intent createPropertiesActivityIntent(LocationOrganizerItem item) {
		Intent intent = new Intent(this, LocationPropertiesActivity.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("globalLocationContext", myLocationGlobalContext);
		intent.putExtra("geoLocationInfo", this.myGeoLocationInfo);
		if (item != null) {
			intent.putExtra("isHome", item.homeMark);
			intent.putExtra("showHomeButton", true);
		}
		return intent;
	}

	final void setGeoLocationEnabled(boolean geoLocationEnabled) {
		// Does nothing if the state is unchanged. Otherwise it updates the geo row and moves the
		// home mark: enabling geo clears the home item's mark and disabling restores it.
		if (myIsGeoLocationEnabled != geoLocationEnabled) {
			myIsGeoLocationEnabled = geoLocationEnabled;
            myGeoLocationTextView.setEnabled(myIsGeoLocationEnabled);
            myGeoLocationNameTextView.setEnabled(myIsGeoLocationEnabled);
            myGeoLocationInfoButton.setEnabled(myIsGeoLocationEnabled);

            int visibility = myIsGeoLocationEnabled ? View.VISIBLE : View.INVISIBLE;
            myGeoLocationInfoButton.setVisibility(visibility);

			myAdapter.notifyDataSetChanged();

            LocationOrganizerItem item = findItemForId(myHomeId);
            if (item != null) item.homeMark = !myIsGeoLocationEnabled;
        }
	}

    public boolean isGeoLocationEnabled() {
        return myIsGeoLocationEnabled;
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.location_organizer_item_menu, menu);
		MenuItem removeItem = menu.findItem(R.id.remove);
		removeItem.setTitle(RsLocale.get("Remove"));
		MenuItem editItem = menu.findItem(R.id.edit);
		editItem.setTitle(RsLocale.get("Edit"));
		MenuItem moveOnTopItem = menu.findItem(R.id.move_on_top);
		moveOnTopItem.setTitle(RsLocale.get("Move On Top"));
		MenuItem setAsHomeItem = menu.findItem(R.id.set_as_home);
		setAsHomeItem.setTitle(RsLocale.get("Set as Home"));
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Remove and move-on-top need at least two rows. Move-on-top is also hidden for the first
		// row, and set-as-home for a single-row list.
		if (myIsReadOnly) menu.removeItem(R.id.edit);
		if (myIsReadOnly || myList.size() <= 1) menu.removeItem(R.id.remove);
		if (myIsReadOnly || myList.size() <= 1 || info.position == 0) menu.removeItem(R.id.move_on_top);
		if (myIsReadOnly || myList.size() == 1) menu.removeItem(R.id.set_as_home);
		LocationOrganizerItem item = (LocationOrganizerItem) myList.get(info.position);
		menu.setHeaderTitle(item.toString());
	}



	/**
	 * Linear scan over the adapter; returns the first item whose id matches, or null.
	 */
	private LocationOrganizerItem findItemForId(String id) {
		LocationOrganizerItem item;
		for(int i = 0; i < myAdapter.getCount(); i++) {
			item = myAdapter.getItem(i);
			if (RsUtil.equal(item.locationId, id)) return item;
		}
		return null;
	}

	@Override
	public void onBackPressed() {
       done(null);
	}

	private void setAsHome(String locationId) {
        // Choosing a fixed home always switches geo-location off, even when the id is already home
        // and the method returns early.
        setGeoLocationEnabled(false);
        myGeoLocationSwitch.setChecked(false);
		if (RsUtil.equal(myHomeId, locationId)) return;
		LocationOrganizerItem item;
		if (myHomeId != null) {
			item = findItemForId(myHomeId);
            if (item != null) item.homeMark = false;
		}
		myHomeId = locationId;
		item = findItemForId(myHomeId);
		// Assumes the id has a row, since item is dereferenced without a null check.
		item.homeMark = true;
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the item from the backing list. If it was home, home passes to the new first item,
	 * or becomes null when the list is now empty.
	 */
	private void removeItem(LocationOrganizerItem item) {
		// The new first item inherits the removed item's homeMark. So if the home was unmarked
		// because geo-location was on, the successor becomes home by id only, and stays unmarked.
		myList.remove(item);
		if (item.homeMark || RsUtil.equal(item.locationId, myHomeId)) {
			myHomeId = null;
			int size = myList.size();
			if (size != 0) {
				LocationOrganizerItem item2 = (LocationOrganizerItem)myList.get(0);
				myHomeId = item2.locationId;
				item2.homeMark = item.homeMark;
			}
		}
		myAdapter.notifyDataSetChanged();
	}

	final void done(String selectedId) {
		// Before onCreate has built the adapter, there is nothing to return, so no result is set.
		if (myAdapter == null) return;
		Intent intent = new Intent();
		intent.setClass(this, LocationOrganizerActivity.class);
		ArrayList<String> list = new ArrayList<String>();
		int count = myAdapter.getCount();
		for (int i = 0; i < count; i++) {
			LocationOrganizerItem item = myAdapter.getItem(i);
            String locationId = item.locationId;
            // Every returned id must already have info in LocationInfoCollection, otherwise this
            // throws. The selected id may be Location.ID_HOME without such an entry.
            if (LocationInfoCollection.geti().get(locationId) == null) throw new RuntimeException("LocationInfo not found, locationId=" + locationId + ", selectedId=" + selectedId);
			list.add(locationId);
		}
		intent.putStringArrayListExtra("ids", list);
		intent.putExtra("homeId", myHomeId);
        if (selectedId != null && !Location.ID_HOME.equals(selectedId) && LocationInfoCollection.geti().get(selectedId) == null) throw new RuntimeException("LocationInfo not found, selectedId=" + selectedId);
		intent.putExtra("selectedId", selectedId);
        intent.putExtra("geoLocationEnabled", myIsGeoLocationEnabled);
		intent.putExtra("geoLocationInfo", myGeoLocationInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		D.p("onActivityResult(), requestCode=" + requestCode);
		// A result with no data intent, such as a cancelled screen, is ignored.
		if (intent == null) return;

		if (requestCode == ACTIVITY_REQUEST_LOCATION_SEARCH) {
            String locationId = intent.getStringExtra("extraLocationId");
			String name = intent.getStringExtra("extraName");
			onSuggestionSelected(locationId, name);
			return;
		}

		if (requestCode == ACTIVITY_REQUEST_PROPERTIES) {
			onPropertiesFinish(intent);
			return;
		}
		
		// Any other request code is expected to carry server info JSON, and a missing extra
		// throws.
		String jsonText = intent.getStringExtra("serverLocationInfoJsonText");
		if (jsonText == null) throw new RuntimeException("jsonText is null");

		JSONObject json = null;
		try {
			json = new JSONObject(jsonText);
		}
		catch(JSONException e) {
			D.severe(e);
		}
		onLocationChoosen(null, json);
	}

	private void onPropertiesFinish(Intent intent) {
		String locationId = intent.getStringExtra("id");
		LocationOrganizerItem item = findItemForId(locationId);
		
		// Deletion removes the row. A geo-location result only replaces myGeoLocationInfo. Any
		// other result refreshes the row name from LocationInfoCollection and may make it home.
		boolean isDeleted = intent.getBooleanExtra("isDeleted", false);
		if (isDeleted) {
			removeItem(item);
			myAdapter.notifyDataSetChanged();
			return;
		}

		boolean isGeoLocation = intent.getBooleanExtra("isGeoLocation", false);
		if (isGeoLocation) {
            myGeoLocationInfo = (GeoLocationInfo)intent.getSerializableExtra("geoLocationInfo");

			return;
		}

		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) throw new RuntimeException("info not found, locationId=" + locationId + ", name=" + item.name);
		
		item.name = info.getName();
        // Keeps the geo row's name label in step when the edited location is also the geo-location
        // id.
        if (RsUtil.equal(myGeoLocationId, locationId)) {
			myGeoLocationNameTextView.setText(item.name);
        }

		boolean isHome = intent.getBooleanExtra("isHome", false);
		if (isHome) setAsHome(locationId);
		
		myAdapter.notifyDataSetChanged();
		
	}

	final void onLocationChoosen(String locationId_, JSONObject serverInfoJson) {
		String locationId = locationId_;
		LocationInfo info = null;
		// With server JSON, the JSON is registered in LocationInfoCollection and its id replaces
		// the passed one. If reading fails, nothing is added.
		if (serverInfoJson != null) {
			try {
				info = LocationInfoCollection.geti().readServerInfoFromJson(serverInfoJson);
                locationId = info.getId();
			    info.setName(info.getServerInfo().getName());
			}
			catch(JSONException e) {
                // info stays null and is reported below
			}

			if (info == null) {
				D.severe("LocationOrganizerActivity.onActivityResult(), info is null, skipped");
				return;
			}
		}
		locationId = LocationUtil.normalizeId(locationId);
		LocationOrganizerItem item = findItemForId(locationId);

		// Existing ids are not duplicated. When no home exists, a new item goes to the top and
		// becomes home. Example: an empty list plus id x gives [x] with myHomeId = x and x marked.
		if (item == null) {
			item = new LocationOrganizerItem(locationId);
			if (myHomeId == null)
				myAdapter.addItem(0, item);
			else
				myAdapter.addItem(item);
		}
		if (myHomeId == null) {
			myHomeId = locationId;
			item.homeMark = true;
		}
		
		int count = myAdapter.getCount();
		// With exactly two rows, a missing first child view stops the method before done, so
		// select-on-choice does not return in that case.
		if (count == 2 && myListView.getChildAt(0) == null) {
			D.severe("LocationOrganizerActivity.onActivityResult(), firstView is null, skipped");
			return;
		}

		if (myIsSelectOnChoice) {
			done(locationId);
		}
	}

	private void onSuggestionSelected(String id, String name) {
		// Locations already in LocationInfoCollection are added at once; unknown ones are
		// remembered and fetched from the server first.
		LocationInfo info = LocationInfoCollection.geti().get(id);
		if (info != null) {
			onLocationChoosen(id, null);
			return;
		}
		mySuggestedId = id;
		mySuggestedName = name;
		loadInfo(mySuggestedId);
	}
	
	private void loadInfo(String id) {
		// A newer request replaces an unfinished one, so only the latest suggestion reaches
		// onInfoLoadFinish.
		if (myInfoLoadTask != null) {
			myInfoLoadTask.cancel();
			myInfoLoadTask = null;
		}
		String requestUrl = YoServer.geti().locationServerUrl + "/cgi-bin/wimo/server/index.pl";
		// The id and the current locale's language go into the query string without URL encoding.
		requestUrl += "?request=world&id=" + id + "&version=2";

		requestUrl += "&lang=" + RsLocale.getLocaleLang(RsLocale.getLocale());
		
		
		myInfoLoadTask = new JsonLoadTask(requestUrl);
		myInfoLoadTask.onFinishSignal.add(onInfoLoadFinish);
		myInfoLoadTask.start();

		// The progress view replaces content and error view until onInfoLoadFinish runs.
		myErrorView.setVisibility(View.GONE);
		hideContent();
		myProgressContainer.setVisibility(View.VISIBLE);
	}
	
	final Exception findServerSideError(JSONObject json) {
		// Returns null when the reply has no "error" member. Otherwise it builds an exception from
		// its "id" and "$t" fields; for example, id 5 with text "bad" gives the message "id=5,
		// bad".
		if (!json.has("error")) return null;

		JSONObject errorJson = JsonUtil.getJson(json, "error");
		String content = JsonUtil.getAttribute(errorJson, "$t");
		String errorId = JsonUtil.getAttribute(errorJson, "id");
		
		String message = "id=" + errorId + ", " + content;
		
		Exception error = new Exception(message);
		return error;
	}



}
