/*
 * Shows a list of landscapes to choose from and hands the choice back to the calling activity as
 * its result. onCreate reads the landscape ids and an optional resolved location id from the
 * intent, then builds one Item per row. The rows are a "Default" row with a null id when a
 * location is given, one row per id, and, in beta builds on API 12+, an "Open..." row carrying
 * ID_OPEN. A row tap, Back or the Up button all end in done, which puts the chosen id (null for
 * Back) under "selectedId" and finishes with RESULT_OK.
 */
package yo.host.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.app.lib.R;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

public class LandscapeOrganizerActivity extends ActionBarActivity {

  /**
   * Set in onCreate and read again by done, so done must not run before onCreate has built it.
   */
  LandscapeOrganizerActivity.Adapter myAdapter;
  private ListView myListView;
  public static final String EXTRA_IDS = "ids";
  public static final String EXTRA_RESOLVED_LOCATION_ID = "resolvedLocationId";
  private String myLocationResolvedId;
  /**
   * Sentinel id for the "Open..." row, returned as selectedId so the caller can tell it apart from
   * a real landscape id.
   */
  public static final String ID_OPEN = "#open";

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    Intent intent = getIntent();
    ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
    myLocationResolvedId = intent.getStringExtra(EXTRA_RESOLVED_LOCATION_ID);

    setContentView(R.layout.landscape_organizer_layout);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    setTitle(RsLocale.get("Landscapes"));

    myListView = (ListView) findViewById(R.id.landscape_organizer_list);
    ArrayList<LandscapeOrganizerActivity.Item> list = new ArrayList<>();
    // The Default row exists only when a location was passed, and its id is null.
    if (myLocationResolvedId != null) {
      String defaultLandscapeId = "com.yowindow.village";
      LocationInfo locationInfo = LocationInfoCollection.geti().get(myLocationResolvedId);
      // The location's own landscape replaces the fallback; an unknown location or one with no
      // landscape keeps the fallback.
      if (locationInfo != null && locationInfo.getLandscape() != null) defaultLandscapeId = locationInfo.getLandscape();
      LandscapeInfo defaultLandscapeInfo = LandscapeInfoCollection.geti().get(defaultLandscapeId);
      String defaultTitle = RsLocale.get("Default");
      // With a known landscape the title becomes "Default (" + localized name + ")"; otherwise it
      // stays plain "Default".
      if (defaultLandscapeInfo != null) defaultTitle += " (" + RsLocale.get(defaultLandscapeInfo.getName()) + ")";
      list.add(new LandscapeOrganizerActivity.Item(defaultTitle, null));
    }
    if (ids != null) {
      for (String id : ids) {
        LandscapeInfo info = LandscapeInfoCollection.geti().get(id);
        String title = RsLocale.get(info.getName());
        // Limited landscapes stay in the list and selectable, only tagged with a localized "
        // (Demo)" suffix.
        if (Host.geti().getModel().getLicenseManager().isLandscapeLimited(id)) {
          title += " (" + RsLocale.get("Demo") + ")";
        }
        list.add(new LandscapeOrganizerActivity.Item(title, id));
      }
    }

    if (D.beta && Build.VERSION.SDK_INT >= 12) {
      String title = RsLocale.get("Open") + "...";
      list.add(new LandscapeOrganizerActivity.Item(title, ID_OPEN));
    }

    myAdapter = new LandscapeOrganizerActivity.Adapter(this, list);

    myListView.setAdapter(myAdapter);
    myListView.setOnItemClickListener(new LandscapeOrganizerActivity.OnItemClick(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;
    int id = item.getItemId();
    // Up in the action bar is handled exactly like Back, so it also finishes with a null
    // selection.
    if (id == android.R.id.home) {
      onBackPressed();
      processed = true;
    }

    if (!processed) processed = super.onOptionsItemSelected(item);
    return processed;
  }

  /**
   * Back does not just close: it returns RESULT_OK with a null selectedId, the same value the
   * Default row returns.
   */
  public void onBackPressed() {
    done(null);
  }

  final void done(String selectedId) {
    Intent intent = new Intent();
    intent.setClass(this, LandscapeOrganizerActivity.class);
    ArrayList<String> ids = new ArrayList<>();
    for (int i = 0; i < myAdapter.getCount(); i++) {
      LandscapeOrganizerActivity.Item item = myAdapter.getItem(i);
      ids.add(item.id);
    }
    // Null for Back and the Default row, ID_OPEN for the Open row, otherwise the landscape id of
    // the tapped row.
    intent.putExtra("selectedId", selectedId);
    doSetResult(intent);
    finish();
  }

  /**
   * Kept as a separate protected step so a subclass can change how the result intent is delivered.
   */
  protected void doSetResult(Intent intent) {
    setResult(RESULT_OK, intent);
  }

  /**
   * A row: the title shown and the landscape id returned when it is picked.
   */
  static class Item {
    String title;
    String id;

    Item(String title, String id) {
      this.title = title;
      this.id = id;
    }

    /**
     * ArrayAdapter fills each row's text view from toString, so this decides the text the user
     * sees.
     */
    @Override
    public String toString() {
      return title;
    }
  }

  static class Adapter extends ArrayAdapter<Item> {
    Adapter(Context context, ArrayList<Item> items) {
      super(context, R.layout.landscape_organizer_item, R.id.landscape_item, items);
    }
  }

  /**
   * Picking a row returns its landscape id at once.
   */
  static class OnItemClick implements AdapterView.OnItemClickListener {
    private LandscapeOrganizerActivity myActivity;

    OnItemClick(LandscapeOrganizerActivity activity) {
      myActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The tapped row is looked up in the adapter by position, and its id becomes the result.
      Item item = (Item) parent.getItemAtPosition(position);
      myActivity.done(item.id);
    }
  }
}
