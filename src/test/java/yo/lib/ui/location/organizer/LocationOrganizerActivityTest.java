/*
 * Each test starts a fresh local weather server on the files in stubs/server and points YoServer
 * at it. It then builds LocationOrganizerActivity from the same extras the app passes. Activities
 * that the organizer asks for are built from its recorded request, and their results go back
 * through the shadow's receiveResult, so the organizer's own result handling runs. The tests cover
 * search with and without matches, dragging, flinging, renaming, setting a new home and deleting.
 * They then check the ids, homeId and selectedId extras of the organizer's result.
 */
package yo.lib.ui.location.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.mobeta.android.dslv.DragSortListView;

import yo.lib.R;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;
import yo.lib.ui.location.LocationGlobalContext;
import yo.lib.ui.location.properties.LocationPropertiesActivity;
import yo.stub.server.WeatherServerStandIn;

/**
 * The location organizer as the app opens it (AppViewController.openLocationOrganizer), with the
 * location search and the location properties it starts, against the server stand-in: results
 * go back to the organizer the way Android delivers them, and the organizer's own result is what
 * AppViewController.onLocationOrganizerFinish reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationOrganizerActivityTest {
	/**
	 * London's id as the server's search returns it. The search result and the collection lookup
	 * below both use it.
	 */
	private static final String LONDON = "2643743";
	private static final String NEW_YORK = LocationConstants.ID_NEW_YORK;
	private static final String SPB = LocationConstants.ID_SPB;

	/**
	 * A new server is started for each test and stopped after it.
	 */
	private WeatherServerStandIn myServer;

	@Before
	public void setUp() throws Exception {
		myServer = new WeatherServerStandIn(new File("stubs/server"), 0);
		// start returns the URL that YoServer is pointed at, so every request the activities make
		// goes to this server.
		YoServer.geti().setServerUrl(myServer.start());
	}

	@After
	public void tearDown() {
		// Stopping the server here means the next test's setUp starts from a clean one.
		myServer.stop();
	}

	interface Condition {
		boolean ok();
	}

	/**
	 * Polls up to 1000 times with a 10 ms sleep each, so at least about 10 s. Between checks it
	 * runs the main looper so that callbacks posted by background loads take effect. The condition
	 * is checked once more at the end, and a failure reports what was being waited for.
	 */
	static void waitUntil(String what, Condition c) throws Exception {
		for (int i = 0; i < 1000 && !c.ok(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, c.ok());
	}

	/**
	 * ids[0] becomes selectedId, so at least one id must be given. forecastProviderId "owm" is the
	 * app-wide provider that the properties screen shows.
	 */
	private static LocationOrganizerActivity startOrganizer(boolean selectOnChoice, String homeId, String... ids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationOrganizerActivity.class);
		intent.putExtra("serverScriptUrl", YoServer.geti().getServerScriptUrl());
		intent.putExtra("selectOnChoice", selectOnChoice);
		intent.putExtra("selectedId", ids[0]);
		intent.putStringArrayListExtra("yo.app.ids", new ArrayList<String>(Arrays.asList(ids)));
		intent.putExtra("homeId", homeId);
		LocationGlobalContext context = new LocationGlobalContext();
		context.forecastProviderId = "owm";
		intent.putExtra("globalLocationContext", context);
		return Robolectric.buildActivity(LocationOrganizerActivity.class, intent).setup().get();
	}

	private static DragSortListView getList(Activity organizer) {
		return (DragSortListView) organizer.findViewById(R.id.orginaizerList);
	}

	private static ArrayList<String> getIds(ListView list) {
		ArrayList<String> ids = new ArrayList<String>();
		// Reads the ids from the adapter's items in list order, so it reflects moves and removals.
		for (int i = 0; i < list.getCount(); i++) ids.add(((LocationOrganizerItem) list.getItemAtPosition(i)).locationId);
		return ids;
	}

	private static String getRowText(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Builds the row with no view to reuse, so it shows the adapter's current data rather than
		// a stale row.
		return ((TextView) adapter.getView(position, null, list).findViewById(R.id.location_name)).getText().toString();
	}

	/**
	 * Starts the activity the organizer asked for with the request's intent, and returns it.
	 */
	private static <T extends Activity> T startRequested(Activity organizer, Class<T> activityClass, int requestCode) {
		// peek leaves the request recorded, so that returnResult can take it later with
		// getNextStartedActivityForResult. Call the two helpers once each, in this order.
		ShadowActivity.IntentForResult request = shadowOf(organizer).peekNextStartedActivityForResult();
		assertNotNull(request);
		assertEquals(activityClass.getName(), request.intent.getComponent().getClassName());
		assertEquals(requestCode, request.requestCode);
		return Robolectric.buildActivity(activityClass, request.intent).setup().get();
	}

	/**
	 * Delivers the finished child's result to the organizer.
	 */
	private static void returnResult(Activity organizer, Activity child) {
		// The child must have finished, which means its result was set before receiveResult passes
		// that result on.
		assertTrue(child.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(organizer).getNextStartedActivityForResult();
		shadowOf(organizer).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void searchFindsPlacesAndTheChosenOneIsReturned() throws Exception {
		// With selectOnChoice set to true, the organizer is expected to finish as soon as a
		// location has been chosen.
		LocationOrganizerActivity organizer = startOrganizer(true, NEW_YORK, NEW_YORK, SPB);
		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.putExtra(SearchManager.QUERY, "lo");
		// Delivers the search as the system search UI would, through onNewIntent with
		// ACTION_SEARCH.
		organizer.onNewIntent(search);

		final LocationSearchActivity searchActivity = startRequested(organizer, LocationSearchActivity.class, LocationOrganizerActivity.ACTIVITY_REQUEST_LOCATION_SEARCH);
		final ListView results = (ListView) searchActivity.findViewById(R.id.search_list);
		// Results arrive from the server in the background, so the test polls instead of asserting
		// at once.
		waitUntil("search results", new Condition() {
			public boolean ok() {
				return results.getCount() > 0;
			}
		});
		// the server's places whose name (or a word of it) starts with the term, by name
		assertEquals(2, results.getCount());
		TextView name = (TextView) results.getAdapter().getView(0, null, results).findViewById(android.R.id.text1);
		assertEquals("London", name.getText().toString());
		assertEquals("Los Angeles", ((TextView) results.getAdapter().getView(1, null, results).findViewById(android.R.id.text1)).getText().toString());

		// London is not known yet: its info is loaded from the server before the search returns
		results.performItemClick(null, 0, 0);
		// The search finishes only after London's info has been loaded from the server.
		waitUntil("search finish", new Condition() {
			public boolean ok() {
				return searchActivity.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(searchActivity).getResultCode());
		assertEquals(LONDON, shadowOf(searchActivity).getResultIntent().getStringExtra("extraLocationId"));
		// The loaded info stays in the singleton collection after the search activity has
		// finished.
		assertEquals("London", LocationInfoCollection.geti().get(LONDON).getName());

		returnResult(organizer, searchActivity);
		// the organizer opened to choose a location returns the new one at once
		assertTrue(organizer.isFinishing());
		Intent result = shadowOf(organizer).getResultIntent();
		assertEquals(LONDON, result.getStringExtra("selectedId"));
		// The new location is appended after the existing ones, and the home stays New York.
		assertEquals(Arrays.asList(NEW_YORK, SPB, LONDON), result.getStringArrayListExtra("ids"));
		assertEquals(NEW_YORK, result.getStringExtra("homeId"));
	}

	@Test
	public void searchWithoutMatchesShowsNothingFound() throws Exception {
		LocationOrganizerActivity organizer = startOrganizer(true, NEW_YORK, NEW_YORK);
		Intent search = new Intent(Intent.ACTION_SEARCH);
		// A term with no match on the server.
		search.putExtra(SearchManager.QUERY, "qqq");
		organizer.onNewIntent(search);

		final LocationSearchActivity searchActivity = startRequested(organizer, LocationSearchActivity.class, LocationOrganizerActivity.ACTIVITY_REQUEST_LOCATION_SEARCH);
		// The not-found message is shown in the title of the error view, which stays empty until
		// the answer arrives.
		final TextView title = (TextView) searchActivity.findViewById(R.id.errorView).findViewById(R.id.title);
		waitUntil("empty answer", new Condition() {
			public boolean ok() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("Nothing found, try refine your search", title.getText().toString());
		// With nothing found, the search stays open for another try.
		assertFalse(searchActivity.isFinishing());
	}

	@Test
	public void removingAndReorderingComeBackInTheResult() throws Exception {
		// With selectOnChoice set to false, the organizer finishes only when back is pressed.
		LocationOrganizerActivity organizer = startOrganizer(false, NEW_YORK, NEW_YORK, SPB);
		DragSortListView list = getList(organizer);
		// The home row's name gets the " (Home)" suffix.
		assertEquals(NEW_YORK + " is home", "New York City (Home)", getRowText(list, 0));

		// dragged up to the top
		list.moveItem(1, 0);
		// moveItem(1, 0) takes SPB from position 1 to the top.
		assertEquals(Arrays.asList(SPB, NEW_YORK), getIds(list));
		// flung away: home passes to the first location left
		list.removeItem(1);
		// The list is read only after the main looper's clock has run one second ahead, so that
		// work posted for the removal has run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList(SPB), getIds(list));

		// Back is what makes the organizer set its result and finish.
		organizer.onBackPressed();
		assertTrue(organizer.isFinishing());
		Intent result = shadowOf(organizer).getResultIntent();
		assertEquals(Arrays.asList(SPB), result.getStringArrayListExtra("ids"));
		assertEquals(SPB, result.getStringExtra("homeId"));
		// No location was chosen, so the result carries no selectedId.
		assertNull(result.getStringExtra("selectedId"));
	}

	@Test
	public void renameAndSetAsHomeInThePropertiesReachTheOrganizer() throws Exception {
		LocationOrganizerActivity organizer = startOrganizer(false, NEW_YORK, NEW_YORK, SPB);
		DragSortListView list = getList(organizer);
		// the info button of the second row
		list.getAdapter().getView(1, null, list).findViewById(R.id.info_button).performClick();

		LocationPropertiesActivity properties = startRequested(organizer, LocationPropertiesActivity.class, LocationOrganizerActivity.ACTIVITY_REQUEST_PROPERTIES);
		// The properties screen opened for row 1, which is SPB.
		assertEquals(SPB, ((TextView) properties.findViewById(R.id.locationId)).getText().toString());
		// the location has no forecast provider of its own: the app's one is shown
		ListView weather = (ListView) properties.findViewById(R.id.weatherList);
		// Row 1 of the weather list shows OpenWeatherMap, which comes from the "owm" provider in
		// the global context set by startOrganizer.
		assertEquals("OpenWeatherMap", ((TextView) weather.getAdapter().getView(1, null, weather).findViewById(R.id.summary)).getText().toString());

		// The edit menu item opens a dialog holding the name field.
		shadowOf(properties).clickMenuItem(R.id.edit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("  Piter ");
		// The name is typed with spaces around it and is expected back trimmed as "Piter". Idling
		// runs the work posted by the click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Piter", ((TextView) properties.findViewById(R.id.locationName)).getText().toString());

		properties.findViewById(R.id.setAsHome).performClick();
		// Set as home finishes the properties screen, and its result updates the organizer's rows.
		returnResult(organizer, properties);
		// New York keeps its place but loses the " (Home)" suffix.
		assertEquals("New York City", getRowText(list, 0));
		assertEquals("Piter (Home)", getRowText(list, 1));

		organizer.onBackPressed();
		Intent result = shadowOf(organizer).getResultIntent();
		assertEquals(SPB, result.getStringExtra("homeId"));
		// The rename is stored in the shared collection, which is why the test clears it again at
		// the end.
		assertEquals("Piter", LocationInfoCollection.geti().get(SPB).getName());

		// the collection outlives the test
		LocationInfoCollection.geti().get(SPB).setName(null);
	}

	@Test
	public void deleteInThePropertiesRemovesTheLocation() throws Exception {
		LocationOrganizerActivity organizer = startOrganizer(false, NEW_YORK, NEW_YORK, SPB);
		DragSortListView list = getList(organizer);
		// Row 0 is New York, the home, so deleting it also hands the home to SPB, as the last
		// assertion checks.
		list.getAdapter().getView(0, null, list).findViewById(R.id.info_button).performClick();

		LocationPropertiesActivity properties = startRequested(organizer, LocationPropertiesActivity.class, LocationOrganizerActivity.ACTIVITY_REQUEST_PROPERTIES);
		shadowOf(properties).clickMenuItem(R.id.remove);
		returnResult(organizer, properties);
		assertEquals(Arrays.asList(SPB), getIds(list));

		organizer.onBackPressed();
		Intent result = shadowOf(organizer).getResultIntent();
		assertEquals(Arrays.asList(SPB), result.getStringArrayListExtra("ids"));
		assertEquals(SPB, result.getStringExtra("homeId"));
	}
}
