package rs.lib.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * Sun and moon rise/set and sun position through rs.lib.astro, with "gmt" dates built the way the
 * app builds them (a Date whose local fields read the GMT time, see TimeUtil.toGmt).
 *
 * Almanac figures: sunrise/sunset of New York City on 21 June 2024 (EDT) 05:25 / 20:31, of London
 * on 20 March 2024 (GMT) 06:02 / 18:14 (published sunrise tables, standard refraction, upper
 * limb); moonrise/moonset of New York City on 21 June 2024 20:49 / 04:30 EDT (an almanac
 * computation with the same conventions).
 */
public class RiseSetTimeTest {

	private static final EarthPosition NEW_YORK = new EarthPosition(40.7128f, -74.0060f);
	private static final EarthPosition LONDON = new EarthPosition(51.5074f, -0.1278f);
	private static final EarthPosition TROMSO = new EarthPosition(69.6492f, 18.9553f);

	@SuppressWarnings("deprecation")
	private static Date gmt(int year, int month, int day, int hour) {
		// Date counts years from 1900 and months from 0, so 21 June 2024 becomes (124, 5, 21).
		return new Date(year - 1900, month - 1, day, hour, 0);
	}

	private static void assertHour(float expectedHour, float actualHour, float toleranceMinutes) {
		// Compared in minutes, so a tolerance of 2 means two minutes.
		assertEquals(expectedHour * 60, actualHour * 60, toleranceMinutes);
	}

	@Test
	public void sunRiseAndSetMatchTheAlmanacWithinTwoMinutes() {
		// -4 is the zone offset in hours (EDT), so rise and set come back in local hours.
		RiseSetTime ny = new RiseSetTime(NEW_YORK, gmt(2024, 6, 21, 12), -4, RiseSetTime.BODY_SUN);
		assertHour(5 + 25 / 60f, ny.getRiseRealHour(), 2);
		assertHour(20 + 31 / 60f, ny.getSetRealHour(), 2);
		// The string is zero-padded hours and minutes with a space between them.
		assertEquals("05 25", ny.getRiseString());

		RiseSetTime london = new RiseSetTime(LONDON, gmt(2024, 3, 20, 12), 0, RiseSetTime.BODY_SUN);
		assertHour(6 + 2 / 60f, london.getRiseRealHour(), 2);
		assertHour(18 + 14 / 60f, london.getSetRealHour(), 2);
	}

	@Test
	public void moonRiseAndSet() {
		// the moon's series is a low-precision one: a few minutes
		RiseSetTime moon = new RiseSetTime(NEW_YORK, gmt(2024, 6, 21, 12), -4, RiseSetTime.BODY_MOON);
		assertHour(20 + 49 / 60f, moon.getRiseRealHour(), 4);
		assertHour(4 + 30 / 60f, moon.getSetRealHour(), 4);
	}

	@Test
	public void polarDayAndNightHaveNoRiseOrSet() {
		// At 69.6° N, the sun does not set at the June solstice and does not rise at the December
		// one. 2 and 1 are the local offsets.
		RiseSetTime midnightSun = new RiseSetTime(TROMSO, gmt(2024, 6, 21, 12), 2, RiseSetTime.BODY_SUN);
		assertNull(midnightSun.getRiseTime());
		assertNull(midnightSun.getSetTime());
		assertEquals("none", midnightSun.getRiseString());

		RiseSetTime polarNight = new RiseSetTime(TROMSO, gmt(2024, 12, 21, 12), 1, RiseSetTime.BODY_SUN);
		assertNull(polarNight.getRiseTime());
		// With no rise, the transit string also reads "none".
		assertEquals("none", polarNight.getTransitString());
	}

	@Test
	public void sunPositionAtNoonAndMidnight() {
		SunMoonStateComputer computer = new SunMoonStateComputer();
		// local solar noon in New York is about 16:58 GMT; the sun stands 90 - 40.7 + 23.4 degrees high
		computer.setGmt(gmt(2024, 6, 21, 17));
		SunMoonState state = computer.update(NEW_YORK);
		// 90 - 40.7 + 23.4 = 72.7, checked to one degree. An azimuth of 180 is due south, within
		// ten.
		assertEquals(72.7, state.sunPosition.elevation, 1);
		assertEquals(180, state.sunPosition.azimuth, 10);
		// isDaylight() takes the sine of the elevation, not degrees.
		assertTrue(AstroEvents.isDaylight((float) Math.sin(Math.toRadians(state.sunPosition.elevation))));

		// 05:00 GMT is 01:00 EDT, before the 05:25 sunrise.
		computer.setGmt(gmt(2024, 6, 21, 5));
		assertFalse(AstroEvents.isDaylight((float) Math.sin(Math.toRadians(computer.update(NEW_YORK).sunPosition.elevation))));
		// full moon that night: the lit part is near 1
		assertEquals(1, computer.update(NEW_YORK).moonPhase, 0.05);
	}
}
