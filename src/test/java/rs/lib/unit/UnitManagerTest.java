/*
 * Checks how UnitManager formats stored values for the metric, US and custom unit systems, and its
 * onChange event when a unit of the selected custom system changes. UnitManager is one shared
 * instance, so each test selects its own system and the metric system is restored after each test.
 */
package rs.lib.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystemContext;

/**
 * Values are stored in the "cwf" units (°C, m/s, mbar, m, mm) and shown in the selected system's.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitManagerTest {

	@Before
	public void setUp() {
		new RsSystemContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void backToMetric() {
		// Without this, a US or custom selection would carry over into the next test through the
		// shared instance.
		UnitManager.geti().selectUnitSystem(UnitManager.SYSTEM_METRIC);
	}

	@Test
	public void metricShowsCelsiusAndKilometresPerHour() {
		UnitManager um = UnitManager.geti();
		um.selectUnitSystem(UnitManager.SYSTEM_METRIC);
		assertEquals("+20°C", um.formatAspect(Aspects.TEMPERATURE, 20));
		// -3.2 rounds to -3, and 0.3 rounds to 0, which is shown with no sign, while positive
		// values get a plus.
		assertEquals("-3°C", um.formatAspect(Aspects.TEMPERATURE, -3.2f));
		assertEquals("0°C", um.formatAspect(Aspects.TEMPERATURE, 0.3f));
		// 10 m/s × 3.6 = 36 km/h.
		assertEquals("36 km/h", um.formatAspect(Aspects.WIND_SPEED, 10));
		// With false and the unit "f", only the number comes back: 20 × 1.8 + 32 = 68, with no
		// sign and no unit.
		assertEquals("68", um.formatAspect(Aspects.TEMPERATURE, 20, false, "f"));
		// a falling pressure keeps its sign
		assertEquals("-1.5 hPa", um.formatAspect("pressure_trend", -1.5f));
	}

	@Test
	public void usPresetShowsFahrenheitMilesAndInches() {
		UnitManager um = UnitManager.geti();
		UnitSystem us = um.selectUnitSystem(UnitManager.SYSTEM_US);
		assertEquals("f", us.getUnit(Aspects.TEMPERATURE));
		// Unlike metric, a positive Fahrenheit value has no plus; -20 °C × 1.8 + 32 = -4.
		assertEquals("68°F", um.formatAspect(Aspects.TEMPERATURE, 20));
		assertEquals("-4°F", um.formatAspect(Aspects.TEMPERATURE, -20));
		// 10 m/s × 2.23694 = 22.37, shown as 22; 1013.25 mbar × 0.02953 = 29.92 inches.
		assertEquals("22 mph", um.formatAspect(Aspects.WIND_SPEED, 10));
		assertEquals("29.92\"", um.formatAspect(Aspects.PRESSURE, 1013.25f));
	}

	@Test
	public void aChangedUnitOfTheSelectedSystemReachesTheManager() {
		UnitManager um = UnitManager.geti();
		UnitSystem custom = um.selectUnitSystem(UnitManager.SYSTEM_CUSTOM);
		final boolean[] changed = {false};
		um.onChange.add(new rs.lib.event.EventListener() {
			public void onEvent(rs.lib.event.Event e) {
				changed[0] = true;
			}
		});
		custom.setUnit(Aspects.WIND_SPEED, "kph");
		// The change reaches onChange through the main looper, so the looper is idled before the
		// check.
		ShadowLooper.idleMainLooper();
		assertTrue(changed[0]);
		assertEquals("36 km/h", um.formatAspect(Aspects.WIND_SPEED, 10));
	}

	@Test
	public void beaufortStopsAtTwelveAboveItsLastLimit() {
		UnitManager um = UnitManager.geti();
		um.selectUnitSystem(UnitManager.SYSTEM_CUSTOM).setUnit(Aspects.WIND_SPEED, "beaufort");
		ShadowLooper.idleMainLooper();
		// 35 m/s gives 12, the top of the scale.
		assertEquals("12 Bft", um.formatAspect(Aspects.WIND_SPEED, 35));
	}
}
