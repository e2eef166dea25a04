/*
 * Checks the free licence against a moment model built for a fresh location on a restarted host. A
 * forecast day is limited from the licence's day count onward, and the airport landscape is
 * limited while the default favourite is not. After one change event from granting the unlimited
 * version, a restart reads the grant back. Then neither the airport nor that same day is limited
 * any longer.
 */
package yo.host.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.TimeUtil;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The free edition (the manifest's HostFree) limits the forecast days and marks landscapes as
 * demos until the unlimited version is granted; the grant is kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
	/**
	 * Rebuilt in setUp for each test, on a location tied to the host's location manager.
	 */
	private MomentModel myMomentModel;

	/**
	 * Clearing the options and calling onCreate again means only what was saved to disk survives.
	 * A null launchException means the start did not fail.
	 */
	private static void restart() {
		Options.geti().clear();
		Host.geti().onCreate();
		assertNull(Host.geti().launchException);
	}

	/**
	 * The forecast limit reaches the moment model the way AppController.reflectLicense() passes
	 * it.
	 */
	private void reflectLicense() {
		LicenseManager lm = Host.geti().getModel().getLicenseManager();
		// The limit is only copied over here, so it has to be called again after a licence change
		// before days are checked.
		myMomentModel.weatherController.setLimitedDaysCount(lm.getLimitedDaysCount());
	}

	/**
	 * Moves the moment's local day daysFromToday days past today and reads the weather's limited
	 * flag after applying. If the count were 3, offsets 0 to 2 would come back false and offset 3
	 * true, as the two assertions below check.
	 */
	private boolean isDayLimited(int daysFromToday) {
		Date today = myMomentModel.moment.requestTodayDate();
		myMomentModel.moment.setLocalDay(new Date(today.getTime() + daysFromToday * TimeUtil.MS_IN_DAY));
		myMomentModel.apply();
		return myMomentModel.weather.getLimited();
	}

	@Before
	public void setUp() {
		restart();
		Location location = new Location("License test");
		location.setLocationManager(Host.geti().getModel().getLocationManager());
		myMomentModel = new MomentModel(location, "License test moment model");
	}

	@Test
	public void freeEditionIsLimitedUntilTheUnlimitedVersionIsGranted() {
		LicenseManager lm = Host.geti().getModel().getLicenseManager();
		assertTrue(lm.isFree());
		int days = lm.getLimitedDaysCount();
		assertTrue(days > 0);
		reflectLicense();
		assertFalse(isDayLimited(days - 1));
		assertTrue(isDayLimited(days));

		HostModel model = Host.geti().getModel();
		// The airport landscape must be a favourite for its demo limit to matter; the default
		// favourite is expected to stay unlimited.
		assertTrue(model.getFavoriteLandscapes().getIds().contains(NativeLandscapes.ID_LANDSCAPE_AIRPORT));
		assertTrue(lm.isLandscapeLimited(NativeLandscapes.ID_LANDSCAPE_AIRPORT));
		assertFalse(lm.isLandscapeLimited(model.getFavoriteLandscapes().getDefaultId()));

		final int[] changes = new int[1];
		// A one-element array lets the anonymous listener count events.
		lm.onChange.add(new EventListener() {
			@Override
			public void onEvent(Event event) {
				changes[0]++;
			}
		});
		lm.setUnlimitedPurchased(true);
		// A single grant must fire exactly one change event.
		assertEquals(1, changes[0]);

		restart();
		// Fetched again, since the licence state now comes from what the restart read back.
		lm = Host.geti().getModel().getLicenseManager();
		assertFalse(lm.isFree());
		assertFalse(lm.isLandscapeLimited(NativeLandscapes.ID_LANDSCAPE_AIRPORT));
		reflectLicense();
		// The same day offset that was limited before the grant.
		assertFalse(isDayLimited(days));
	}
}
