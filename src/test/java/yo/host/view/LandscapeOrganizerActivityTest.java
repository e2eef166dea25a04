/*
 * Checks the landscape organizer screen under Robolectric, using the favorite landscape ids of the
 * host model. setUp resets the options and starts the host. start builds the activity from an
 * intent that carries those ids. Each test then reads rows through the list adapter, clicks one,
 * and checks the result the activity finishes with, which holds the clicked id under the
 * "selectedId" extra.
 */
package yo.host.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.D;

import yo.app.lib.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.landscape.NativeLandscapes;

/**
 * The landscape organizer as AppViewController.openLandscapeOrganizer opens it, with the favorite
 * landscapes of the free edition (the manifest's HostFree).
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeOrganizerActivityTest {

	@Before
	public void setUp() {
		// the options singleton outlives a test
		Options.geti().clear();
		// The host is started before each test so that getModel() has favorite landscapes; a
		// failure during its start is recorded in launchException rather than thrown, which is why
		// the next line checks it.
		Host.geti().onCreate();
		assertNull(Host.geti().launchException);
	}

	private static LandscapeOrganizerActivity start(ArrayList<String> ids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeOrganizerActivity.class);
		intent.putStringArrayListExtra("ids", ids);
		// setup() takes the activity through create, start and resume, so its list is already
		// filled when the test reads it.
		return Robolectric.buildActivity(LandscapeOrganizerActivity.class, intent).setup().get();
	}

	private static String getRowText(ListView list, int position) {
		// Builds a fresh row view for the position (null convertView) instead of reading a child
		// on screen, so rows outside the visible area can be checked too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.landscape_item)).getText().toString();
	}

	@Test
	public void pickedLandscapeIsReturnedAndDemosAreMarked() {
		ArrayList<String> ids = Host.geti().getModel().getFavoriteLandscapes().getIds();
		LandscapeOrganizerActivity activity = start(ids);
		ListView list = (ListView) activity.findViewById(R.id.landscape_organizer_list);
		// There is one row per id, so row positions equal indexes in ids; the indexOf lookups
		// below rely on this.
		assertEquals(ids.size(), list.getCount());

		int airport = ids.indexOf(NativeLandscapes.ID_LANDSCAPE_AIRPORT);
		int village = ids.indexOf(NativeLandscapes.ID_LANDSCAPE_VILLAGE);
		assertTrue(getRowText(list, airport).endsWith(" (Demo)"));
		assertFalse(getRowText(list, village).contains("Demo"));

		list.performItemClick(null, airport, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(NativeLandscapes.ID_LANDSCAPE_AIRPORT, shadowOf(activity).getResultIntent().getStringExtra("selectedId"));
	}

	@Test
	public void betaBuildsOfferToOpenALandscapeFile() {
		// D.beta is static state shared by all tests; the finally block resets it so later tests
		// see a non-beta build.
		D.beta = true;
		try {
			LandscapeOrganizerActivity activity = start(Host.geti().getModel().getFavoriteLandscapes().getIds());
			ListView list = (ListView) activity.findViewById(R.id.landscape_organizer_list);
			// With beta on, the extra "Open..." entry comes after all the landscapes, at position
			// getCount() - 1.
			int last = list.getCount() - 1;
			assertEquals("Open...", getRowText(list, last));
			list.performItemClick(null, last, 0);
			assertEquals(LandscapeOrganizerActivity.ID_OPEN, shadowOf(activity).getResultIntent().getStringExtra("selectedId"));
		} finally {
			D.beta = false;
		}
	}
}
