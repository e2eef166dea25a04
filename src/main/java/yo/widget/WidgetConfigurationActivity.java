/*
 * Runs the configuration screen shown when a widget is placed. It lists a home entry and each
 * saved location as radio buttons, and a RadioGroup listener keeps the checked one in
 * myLocationId. Some widget kinds also get a background checkbox. Pressing the create button packs
 * the widget id, the chosen location id and the checkbox state into a result intent, hands it to
 * WidgetHost.onWidgetConfigFinish, then returns RESULT_OK and closes. A location picked in
 * LocationSearchActivity comes back through onActivityResult and replaces the first radio button's
 * entry.
 */
package yo.widget;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.util.RsUtil;

import yo.app.lib.R;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.lib.ui.location.organizer.LocationSearchActivity;

public class WidgetConfigurationActivity extends ActionBarActivity {
	/**
	 * Resolves a checked button id to its location id through myRadioToLocation, so each put into
	 * that map must happen before the matching button can become checked.
	 */
	private RadioGroup.OnCheckedChangeListener onLocationRadioSelected = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int rbId) {
			String id = (String)myRadioToLocation.get(rbId);
			myLocationId = id;
		}
	};
	/**
	 * Location id the widget will be created for; fill starts it at Location.ID_HOME.
	 */
	String myLocationId;
	/**
	 * Maps radio button view ids to location ids. Button ids run 0, 1, 2, ... in the order fill()
	 * adds them, so id 0 is the home entry until a searched location replaces it.
	 */
	SparseArray myRadioToLocation = new SparseArray();
	private static final int ACTIVITY_REQUEST_LOCATION_SEARCH = 1;
	/**
	 * Widget kind, compared with the WidgetProvider constants to decide whether the background
	 * checkbox applies.
	 */
	private int myProviderId;
	
	public WidgetConfigurationActivity(int providerId) {
		myProviderId = providerId;		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the host failed to launch, the activity stops here with no layout, list or button.
        if (Host.geti().launchException != null)
			return;
        setContentView(R.layout.widget_configuration_layout);
		TextView txt = (TextView)findViewById(R.id.locations_title);
        txt.setText(RsLocale.get("Locations"));
        handleIntent(getIntent());
        fill();
	}
	
	protected void onDestroy() {
        super.onDestroy();
        D.p("WidgetConfigurationActivity.onDestroy()");
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		apply();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Storing the new intent matters because createWidgetAndFinish reads the widget id from
		// getIntent().
		setIntent(newIntent);
		handleIntent(newIntent);
	}

	private void handleIntent(Intent intent) {
        setIntent(intent);
		D.p("WidgetConfigurationActivity.onNewIntent()");
	}
	
	private void fill() {
		RadioGroup group = (RadioGroup)findViewById(R.id.widget_locations_radio_group);
		group.removeAllViews();
		group.setOnCheckedChangeListener(onLocationRadioSelected);
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		// Every id here must have an entry in LocationInfoCollection, since the loop below reads
		// its name without a null check.
		ArrayList myLocationIds = locationManager.getIds();
		myRadioToLocation.clear();
		int id = 0;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RadioButton rb = new RadioButton(this);
		// This id is used only for the label; the button itself maps to Location.ID_HOME rather
		// than to this id.
		String homeLocationId = locationManager.getSafeHomeId();
		rb = new RadioButton(this);
		String homeLabel = RsLocale.get("Home");
		LocationInfo info = null;
		String homeName = null;
		if (homeLocationId != null){
			LocationInfoCollection infos = LocationInfoCollection.geti();
			info = infos.get(homeLocationId);
			if (info != null)
				homeName = info.getName();
		}
		// With a resolved name the label reads like "Home (name)"; with a null home id or no info
		// it stays the bare localized word.
		if (homeName != null)
			homeLabel += " (" + homeName + ")";
		rb.setText(homeLabel);
		rb.setId(id);
		rb.setChecked(true);
		myLocationId = Location.ID_HOME;
		// The map entry is put before addView because RadioGroup reports an already-checked child
		// to its listener while adding it, and the listener installed above would otherwise read a
		// null location id.
		myRadioToLocation.put(id, myLocationId);
		group.addView(rb, params);
		id++;
		Iterator i = myLocationIds.iterator();
		while (i.hasNext()) {
			String locationId = (String)i.next();
            LocationInfo locationInfo = LocationInfoCollection.geti().get(locationId);
			rb = new RadioButton(this);
			rb.setText(locationInfo.getName());
			rb.setId(id);
			// myLocationId is Location.ID_HOME at this point, so a listed location starts checked
			// only if its id equals that value.
			if (RsUtil.equal(myLocationId, locationId))
				rb.setChecked(true);
			myRadioToLocation.put(id, locationId);
			group.addView(rb, params);
			id++;
		}
		
		
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
        CheckBox showBackground = (CheckBox)findViewById(R.id.widget_background);
        // Forecast and inspector widgets get no checkbox; for the other kinds it starts from the
        // last stored global choice.
        if (myProviderId == WidgetProvider.FORECAST || myProviderId == WidgetProvider.INSPECTOR){
        	showBackground.setVisibility(View.GONE);
        }
        else {
	        showBackground.setVisibility(View.VISIBLE);
	        showBackground.setText(RsLocale.get("Show background"));
	        showBackground.setChecked(widgetInfos.isShowBackground());
        }
        
        
		Button createWidgetButton = (Button)findViewById(R.id.create_widget_button);
		createWidgetButton.setText(RsLocale.get("Create Widget"));
		createWidgetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createWidgetAndFinish();
			}
		});
		
	}
	
	private void apply(){
	}
	
	final void createWidgetAndFinish() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Falls back to INVALID_APPWIDGET_ID when the extra is absent, but the launching intent
		// must carry extras, since getExtras() is dereferenced directly.
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		 // The result of the configuration Activity must include the appWidgetId ID. You can get the appWidgetId from the intent that launched the Activity
        intent = new Intent();
        intent.setClass(this, WidgetConfigurationActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("selectedId", myLocationId);
        // For a forecast widget no showBackground extra is added, so WidgetHost reads its false
        // default.
        if (myProviderId != WidgetProvider.FORECAST) {
            CheckBox showBackwardCk = (CheckBox) findViewById(R.id.widget_background);
            WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
        	widgetInfos.setShowBackground(showBackwardCk.isChecked());
            intent.putExtra("showBackground", showBackwardCk.isChecked());
        }    

		// The host starts the controller before the result is returned, so the widget is running
		// by the time the activity finishes.
		Host.geti().getWidgetHost().onWidgetConfigFinish(this, myProviderId, appWidgetId, intent);

        setResult(RESULT_OK, intent);
        finish();
        
	}

	/**
	 * Sends an empty search query to LocationSearchActivity together with the location server
	 * address and the current language. The result arrives in onActivityResult under
	 * ACTIVITY_REQUEST_LOCATION_SEARCH.
	 */
	final void openLocationSearchActivity() {
        Intent intent = new Intent();
		intent.setClass(WidgetConfigurationActivity.this, LocationSearchActivity.class);
	    int flags = intent.getFlags();
	    flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
	    intent.setFlags(flags);
	    intent.setAction(android.content.Intent.ACTION_SEARCH);
	    intent.putExtra(SearchManager.QUERY, "");
	    
	    String serverUrl = YoServer.geti().locationServerUrl;
	    // Throws before anything is launched when the server address is unset.
	    if (serverUrl == null)
	    	throw new RuntimeException("locationServerUrl is null, skipped");
        intent.putExtra("extraServerUrl", serverUrl);

        intent.putExtra("extraLanguage", RsLocale.getLocaleLang(RsLocale.getLocale()));
        
        startActivityForResult(intent, ACTIVITY_REQUEST_LOCATION_SEARCH);
		
	}

	/**
	 * The chosen id must already be in LocationInfoCollection; otherwise the choice is logged and
	 * dropped.
	 */
	private void onSuggestionSelected(String suggestionId, String suggestionName) {
		LocationInfoCollection locationInfos = LocationInfoCollection.geti();
		LocationInfo info = locationInfos.get(suggestionId);
		if (info == null) {
			D.severe("onSuggestionSelected(), info is null, skipped");
		    return;
		}
	    onLocationChoosen(info);
	}

	/**
	 * Reuses the first button, the home entry from fill, for the searched location. Its text and
	 * map entry change before it is checked, and myLocationId is also set directly, so the new id
	 * holds whether or not the button was already checked.
	 */
	private void onLocationChoosen(LocationInfo info) {
        RadioGroup group = (RadioGroup)findViewById(R.id.widget_locations_radio_group);
        RadioButton rb = (RadioButton)group.getChildAt(0);
		D.p("firstChild=" + group.getChildAt(0));
		rb.setText(info.getName() + " (" + RsLocale.get("Tap to search for a location") + ")");
		myRadioToLocation.put(rb.getId(), info.getId());
		rb.setChecked(true);
		myLocationId = info.getId();

		group.setOnCheckedChangeListener(null);
    	group.setOnCheckedChangeListener(onLocationRadioSelected);
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		D.p("onActivityResult, requestCode=" + requestCode);
		switch (requestCode) {
        // Other request codes are ignored, and resultCode is not checked, so only missing data
        // marks a cancelled search.
        case ACTIVITY_REQUEST_LOCATION_SEARCH:
            // no result data when the search was cancelled
            if (data == null)
                break;
            String id = data.getStringExtra("extraLocationId");
            String name = data.getStringExtra("extraName");
            onSuggestionSelected(id, name);
            break;

        default:
            break;
        }
	}

}
