package yo.lib.effects.building.lights;

import rs.lib.astro.SunMoonStateComputer;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationInfo;

/**
 * Lit windows of a building (or a whole district) by the local time of the moment. Each room gets
 * its own random hours: homes light up in the evening and early morning, offices during the
 * working day, and a few rooms burn all night. Windows only show once the sun is low. While
 * playing the rooms are checked again every half minute, as a live moment moves on.
 */
public class BuildingLights extends DisplayObjectContainer {
	public static final int TYPE_LIVING = 1;
	public static final int TYPE_BUSINESS = 2;

	/**
	 * Above this sun elevation (degrees) windows are not seen lit.
	 */
	private static final float DARK_SUN_ELEVATION = 3;
	private static final long CHECK_DELAY_MS = 30000;

	/**
	 * Shared by all buildings; update() sets its GMT before every use, so nothing carries over
	 * from one building to the next.
	 */
	private static SunMoonStateComputer ourSunComputer;

	public int type = TYPE_LIVING;
	public BuildingWindowSheet windowSheet;

	private Moment myMoment;
	private LocationInfo myLocationInfo;
	private Timer myTimer;
	/**
	 * Two on/off spans per room in local hours, an end may pass 24; NaN means unused.
	 */
	private float[] mySpans;
	private float[] myCtv = CtvUtil.createVector();

	private EventListener onMomentChange = new EventListener() {
		public void onEvent(Event e) {
			update();
		}
	};

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			update();
		}
	};

	/**
	 * @param roomCount expected number of rooms
	 */
	public BuildingLights(int roomCount) {
		windowSheet = new BuildingWindowSheet(roomCount);
		addChild(windowSheet);
		// The timer only ticks after setPlay(true); until then only a change of moment or location
		// updates the lights.
		myTimer = new Timer(CHECK_DELAY_MS);
		myTimer.onTick.add(tick);
	}

	public void dispose() {
		myTimer.onTick.remove(tick);
		myTimer.stop();
		// Unhooks from the moment; update() then returns at once.
		setMoment(null);
	}

	public void setPlay(boolean value) {
		myTimer.setPlay(value);
	}

	public void setMoment(Moment value) {
		// The same moment again adds no second listener and does no update.
		if (myMoment == value) return;
		if (myMoment != null) myMoment.onChange.remove(onMomentChange);
		myMoment = value;
		if (myMoment != null) myMoment.onChange.add(onMomentChange);
		update();
	}

	public void setLocationInfo(LocationInfo value) {
		myLocationInfo = value;
		update();
	}

	/**
	 * Light and air over the windows, as the stage model gives it for "light".
	 */
	public void updateAirColorTransform(float[] ctv) {
		CtvUtil.copy(ctv, myCtv);
		windowSheet.updateColors(myCtv);
	}

	private void update() {
		// Nothing is lit until there is a moment, a location and a completed window sheet.
		if (myMoment == null || myLocationInfo == null || !windowSheet.isComplete()) return;
		int roomCount = windowSheet.getRoomCount();
		// Spans are drawn once and kept, so each room keeps its hours across updates; only a new
		// room count draws them all again.
		if (mySpans == null || mySpans.length != roomCount * 4) createSpans(roomCount);

		if (ourSunComputer == null) ourSunComputer = new SunMoonStateComputer();
		ourSunComputer.setGmt(myMoment.requestGmt());
		// The sun decides first: in daylight no room is lit, whatever its hours.
		boolean dark = ourSunComputer.computeSunPosition(myLocationInfo.getEarthPosition()).elevation < DARK_SUN_ELEVATION;
		float hour = myMoment.getLocalRealHour();

		for (int i = 0; i < roomCount; i++) {
			int j = i * 4;
			boolean lit = dark && (isIn(hour, mySpans[j], mySpans[j + 1]) || isIn(hour, mySpans[j + 2], mySpans[j + 3]));
			windowSheet.setRoomLight(i, lit);
		}
	}

	private void createSpans(int roomCount) {
		mySpans = new float[roomCount * 4];
		for (int i = 0; i < roomCount; i++) {
			int j = i * 4;
			float rnd = (float)Math.random();
			float on1 = Float.NaN, off1 = Float.NaN, on2 = Float.NaN, off2 = Float.NaN;
			// About 6% of rooms of either type burn all night, 79% get regular hours, and the last
			// 15% are never lit.
			if (rnd < 0.06f) {
				// on duty all night
				on1 = 0;
				off1 = 24;
			}
			else if (type == TYPE_BUSINESS) {
				if (rnd < 0.85f) {
					// On between 7:30 and 9:30, off between 17 and 21.
					on1 = 7.5f + 2 * random();
					off1 = 17 + 4 * random();
				}
			}
			else if (rnd < 0.85f) {
				// On between 16 and 20.
				on1 = 16 + 4 * random();
				// from half past nine in the evening to one at night
				off1 = 21.5f + 3.5f * random();
				// 40% of these homes also light up in the morning: on between 5:30 and 7, for half
				// an hour to an hour and a half.
				if (random() < 0.4f) {
					on2 = 5.5f + 1.5f * random();
					off2 = on2 + 0.5f + random();
				}
			}
			mySpans[j] = on1;
			mySpans[j + 1] = off1;
			mySpans[j + 2] = on2;
			mySpans[j + 3] = off2;
		}
	}

	/**
	 * For example the span 22 to 25 holds 23.5 and 0.5, not 1.5.
	 */
	private static boolean isIn(float hour, float on, float off) {
		// on and off are set or NaN together, so testing on is enough.
		if (Float.isNaN(on)) return false;
		return (hour >= on && hour < off) || (hour + 24 >= on && hour + 24 < off);
	}

	private static float random() {
		return (float)Math.random();
	}
}
