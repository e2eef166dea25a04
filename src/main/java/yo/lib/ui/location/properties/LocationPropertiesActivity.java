/*
 * Shows one location's properties and reports what the user chose back to the caller. onCreate
 * reads the intent extras, looks the id up in LocationInfoCollection (myInfo stays null for an
 * unknown id) and fills the views. Provider names come from getProviderName's fallback chain.
 * Renaming changes the collection right away and is not part of the result. Back, Up, Delete and
 * Set as Home all end in done, which returns RESULT_OK with the id and the two flags.
 */
package yo.lib.ui.location.properties;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.lib.locale.RsLocale;
import rs.lib.ui.PropertyListItem;

import yo.lib.R;
import yo.lib.model.location.GeoLocationInfo;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.weather.WeatherManager;
import yo.lib.ui.PropertyListAdapter;
import yo.lib.ui.location.LocationGlobalContext;

/**
 * Properties of one location, opened from the location organizer: its name (renamed at once in
 * LocationInfoCollection), its id, the weather providers it uses, and the commands Delete and Set
 * as Home. The result for the organizer carries "id", "isDeleted", "isHome", "isGeoLocation" and
 * "geoLocationInfo". The geo-location ("isGeoLocation") can be viewed only.
 */
public class LocationPropertiesActivity extends ActionBarActivity {
	/**
	 * myInfo is null for an id the collection does not know; the menu is hidden then, so rename is
	 * never reached with a null info.
	 */
	private String myLocationId;
	private boolean myIsGeoLocation;
	private GeoLocationInfo myGeoLocationInfo;
	private LocationGlobalContext myGlobalContext;
	private LocationInfo myInfo;
	private TextView myNameView;

	private View.OnClickListener onSetAsHomeClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Returns isHome true and isDeleted false; the caller makes the change.
			done(false, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		myLocationId = intent.getStringExtra("id");
		myIsGeoLocation = intent.getBooleanExtra("isGeoLocation", false);
		// Null when the caller passed no geoLocationInfo; getProviderName and done both accept
		// that.
		myGeoLocationInfo = (GeoLocationInfo) intent.getSerializableExtra("geoLocationInfo");
		myGlobalContext = (LocationGlobalContext) intent.getSerializableExtra("globalLocationContext");
		myInfo = LocationInfoCollection.geti().get(myLocationId);
		boolean isHome = intent.getBooleanExtra("isHome", false);

		setContentView(R.layout.location_properties_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(RsLocale.get(myIsGeoLocation ? "Current Location" : "Location"));

		myNameView = (TextView) findViewById(R.id.locationName);
		myNameView.setText(myInfo != null ? myInfo.getName() : "");
		((TextView) findViewById(R.id.locationIdLabel)).setText(RsLocale.get("Location ID"));
		((TextView) findViewById(R.id.locationId)).setText(myLocationId != null ? myLocationId : "");

		TextView homeCaption = (TextView) findViewById(R.id.homeCaption);
		homeCaption.setText(RsLocale.get("Home"));
		// Shown only when the caller says this location is already home.
		homeCaption.setVisibility(isHome ? View.VISIBLE : View.GONE);
		Button setAsHomeButton = (Button) findViewById(R.id.setAsHome);
		setAsHomeButton.setText(RsLocale.get("Set as Home"));
		setAsHomeButton.setOnClickListener(onSetAsHomeClick);
		// Only when the caller asks for the button, the location is not home and it is not the
		// geo-location. For example, showHomeButton true on the current home still hides it.
		boolean showHomeButton = intent.getBooleanExtra("showHomeButton", false) && !isHome && !myIsGeoLocation;
		setAsHomeButton.setVisibility(showHomeButton ? View.VISIBLE : View.GONE);

		((TextView) findViewById(R.id.weatherCaption)).setText(RsLocale.get("Weather"));
		ArrayList<PropertyListItem> items = new ArrayList<PropertyListItem>();
		items.add(new PropertyListItem(RsLocale.get("Current weather"), getProviderName(true)));
		items.add(new PropertyListItem(RsLocale.get("Forecast"), getProviderName(false)));
		((ListView) findViewById(R.id.weatherList)).setAdapter(new PropertyListAdapter(this, R.layout.list_property_item_layout, items));
	}

	/**
	 * The location's own provider, else the app-wide one (for a USA location's forecast the USA
	 * one first), else the default.
	 */
	private String getProviderName(boolean current) {
		// Example: a USA location with no forecast id of its own and a null usaForecastProviderId
		// falls through to forecastProviderId, and if that is also null, to the default forecast
		// provider.
		String id = null;
		if (myIsGeoLocation) {
			if (myGeoLocationInfo != null) id = current ? myGeoLocationInfo.getCurrentProviderId() : myGeoLocationInfo.getForecastProviderId();
		}
		else if (myInfo != null) {
			id = current ? myInfo.getCurrentProviderId() : myInfo.getForecastProviderId();
		}
		if (id == null && myGlobalContext != null) {
			if (current) {
				id = myGlobalContext.currentProviderId;
			}
			else {
				// For the geo-location, myInfo is whatever the id lookup returned, so the USA
				// check may be skipped.
				if (myInfo != null && myInfo.isUsa()) id = myGlobalContext.usaForecastProviderId;
				if (id == null) id = myGlobalContext.forecastProviderId;
			}
		}
		if (id == null) id = current ? WeatherManager.DEFAULT_CURRENT_PROVIDER_ID : WeatherManager.DEFAULT_FORECAST_PROVIDER_ID;
		String name = WeatherManager.getProviderName(id);
		// An id WeatherManager has no name for is shown as the raw id.
		return name != null ? name : id;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No Rename or Delete for the geo-location or an unknown location; this is what keeps
		// openRenameDialog and rename safe from a null myInfo.
		if (myIsGeoLocation || myInfo == null) return super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.location_properties_menu, menu);
		menu.findItem(R.id.edit).setTitle(RsLocale.get("Rename"));
		menu.findItem(R.id.remove).setTitle(RsLocale.get("Delete"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes through onBackPressed, so it also sends a result.
			onBackPressed();
		}
		else if (item.getItemId() == R.id.edit) {
			openRenameDialog();
		}
		else if (item.getItemId() == R.id.remove) {
			done(true, false);
		}
		else return super.onOptionsItemSelected(item);

		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaving returns RESULT_OK with both flags false rather than a cancel, so the caller
		// always gets the id back.
		done(false, false);
	}

	private void openRenameDialog() {
		View view = getLayoutInflater().inflate(R.layout.location_edit_layout, null);
		final EditText editText = (EditText) view.findViewById(R.id.editText);
		editText.setText(myInfo.getName());
		new AlertDialog.Builder(this)
				.setTitle(RsLocale.get("Location name"))
				.setView(view)
				.setPositiveButton(RsLocale.get("Save"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only Save renames; Cancel has no listener and just closes the dialog.
						rename(editText.getText().toString());
					}
				})
				.setNegativeButton(RsLocale.get("Cancel"), null)
				.show();
	}

	/**
	 * An empty name gives the location back its server name.
	 */
	private void rename(String name) {
		name = name.trim();
		// Whitespace is trimmed first, so "   " becomes empty and clears the custom name.
		myInfo.setName(name.length() == 0 ? null : name);
		myInfo.apply();
		// The view is refilled from getName(), so after clearing it shows whatever name the info
		// now returns, not the empty text that was typed.
		myNameView.setText(myInfo.getName());
	}

	private void done(boolean isDeleted, boolean isHome) {
		Intent intent = new Intent();
		intent.putExtra("id", myLocationId);
		intent.putExtra("isDeleted", isDeleted);
		intent.putExtra("isHome", isHome);
		intent.putExtra("isGeoLocation", myIsGeoLocation);
		// The geo-location info goes back as it came in, possibly null.
		intent.putExtra("geoLocationInfo", myGeoLocationInfo);
		setResult(RESULT_OK, intent);
		finish();
	}
}
