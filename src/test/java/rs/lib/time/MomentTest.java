/*
 * Checks Moment's local time in a time zone given as an hour offset, its deferred change events,
 * and two monitors that listen to a moment: DateChangeMonitor, which fires when the local day
 * changes, and LocalTimeMonitor, which maps the local hour to the state of the last event passed.
 * Change events go through the main looper, so each test calls apply() or idles the looper before
 * it counts the events that myListener collected.
 */
package rs.lib.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * A moment's local time in its location's zone, and what follows it: the day-change monitor and
 * the local-time event monitor that landscapes use.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

	/**
	 * Every event myListener receives, in order of arrival; tests count it to see how many
	 * notifications a series of changes produced.
	 */
	private final ArrayList<Event> myEvents = new ArrayList<Event>();
	private final EventListener myListener = new EventListener() {
		public void onEvent(Event e) {
			myEvents.add(e);
		}
	};

	@Before
	public void setUp() {
		// The system context is set again for each test before any Moment is built.
		new RsSystemContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Date's field constructor reads the fields in the JVM's default time zone; the tests'
	 * expectations treat the result as GMT.
	 */
	@SuppressWarnings("deprecation")
	private static Date gmt(int year, int month, int day, int hour, int minute) {
		return new Date(year - 1900, month - 1, day, hour, minute);
	}

	@Test
	public void localTimeFollowsTheTimeZoneAndChangesAreDeferredIntoOneEvent() {
		// Built from a fixed instant, so the moment is not live until goLive().
		Moment moment = new Moment(gmt(2024, 6, 21, 22, 30));
		moment.setTimeZone(3);
		assertFalse(moment.isLive());
		// 22:30 GMT is 01:30 of the next day at +3
		assertEquals(1.5f, moment.getLocalRealHour(), 0.001f);
		assertEquals(22, moment.getLocalTime().getDate());

		moment.onChange.add(myListener);
		// Two changes in a row: the assertions below expect them to be merged into one onChange
		// event, sent only once the main looper runs.
		moment.setLocalRealHour(7);
		moment.setLocalRealHour(8.25f);
		assertEquals(0, myEvents.size());
		ShadowLooper.idleMainLooper();
		assertEquals(1, myEvents.size());
		assertEquals(8.25f, moment.getLocalRealHour(), 0.001f);
		// the GMT it stands for moves with it: 08:15 at +3 is 05:15 GMT
		assertEquals(5, moment.requestGmt().getHours());

		// goLive() followed by apply() switches the moment back to live and brings a second event.
		moment.goLive();
		moment.apply();
		assertTrue(moment.isLive());
		assertEquals(2, myEvents.size());
	}

	@Test
	public void aLiveMomentKeepsItsZonesTimeWhenTheDevicesZoneChanges() {
		Moment moment = new Moment();
		moment.setTimeZone(3);
		// Local time is read once before the default zone changes, so the later read shows whether
		// the moment still follows its own +3 zone.
		moment.getLocalTime();
		TimeZone device = TimeZone.getDefault();
		// 19800000 ms is +5:30, the offset of Asia/Kolkata; if the device already has it, another
		// zone is taken so that the default really changes.
		TimeZone other = TimeZone.getTimeZone(device.getOffset(System.currentTimeMillis()) == 19800000 ? "America/Sao_Paulo" : "Asia/Kolkata");
		TimeZone.setDefault(other);
		try {
			// the local date's fields, read in the device's zone, show the wall clock at +3
			Date local = moment.getLocalTime();
			// Adding the device offset turns the Date's instant into the wall-clock reading its
			// fields show; that must equal now plus three hours, within a minute.
			assertEquals(System.currentTimeMillis() + 3 * 3600000L, local.getTime() + other.getOffset(local.getTime()), 60000);
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void dayChangeMonitorFiresOnlyWhenTheLocalDayChanges() {
		// No time zone is set here; only the local day matters to the monitor.
		Moment moment = new Moment(gmt(2024, 6, 21, 12, 0));
		DateChangeMonitor monitor = new DateChangeMonitor(moment);
		monitor.onChange.add(myListener);

		// Moving within the same day, from 12:00 to 20:00, must not fire.
		moment.setLocalRealHour(20);
		moment.apply();
		assertEquals(0, myEvents.size());

		moment.setLocalDay(gmt(2024, 6, 22, 0, 0));
		moment.apply();
		assertEquals(1, myEvents.size());
		monitor.dispose();
	}

	@Test
	public void localTimeMonitorReportsTheStateOfTheHour() {
		// At 12:00 the last event passed is the 7:00 one, whose state is the empty string.
		Moment moment = new Moment(gmt(2024, 6, 21, 12, 0));
		LocalTimeMonitor monitor = new LocalTimeMonitor(moment);
		ArrayList events = new ArrayList();
		events.add(new LocalTimeMonitorEvent(22, "sleep"));
		events.add(new LocalTimeMonitorEvent(7, ""));
		// Each event pairs an hour with a state; the monitor's state is the state of the latest
		// hour already passed.
		monitor.setEvents(events);
		assertEquals("", monitor.getState());

		monitor.onEvent.add(myListener);
		moment.setLocalRealHour(23);
		moment.apply();
		assertEquals("sleep", monitor.getState());
		// The event sent carries the new state.
		assertEquals("sleep", ((LocalTimeMonitorEvent) myEvents.get(myEvents.size() - 1)).state);

		// before the first event of the day the last one of the previous day still holds
		moment.setLocalRealHour(3);
		moment.apply();
		assertEquals("sleep", monitor.getState());
		moment.setLocalRealHour(9);
		moment.apply();
		assertEquals("", monitor.getState());
		monitor.dispose();
	}
}
