/*
 * Builds and keeps up to date the downtown skyline layer: on attach it finds four building clips
 * by name, builds a lit-window sheet for each and collects their light, neon and snow overlays
 * into lists. The four attachBuilding calls each end in attachBuilding, which stores the building
 * and primes its lights. update then pushes the moment, location and play state to every
 * building's lights and recolors everything through updateLight. Stage model changes rerun either
 * the full update or only the recoloring, and detach disposes the buildings and swaps in empty
 * lists.
 */
package yo.lib.landscape.airport.city;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;

import yo.lib.effects.building.Building;
import yo.lib.effects.building.lights.BlFactory;
import yo.lib.effects.building.lights.BuildingLights;
import yo.lib.effects.building.lights.BuildingWindowSheet;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Downtown extends LandscapePart {
	/**
	 * Used both as the parallax distance and as the distance passed to findColorTransform for
	 * building bodies and snow overlays.
	 */
	public static final float DISTANCE = 1e3f;
	/**
	 * Holds Building objects; the same order drives update, updateLight, doPlay and disposal in
	 * doDetach.
	 */
	private ArrayList myBuildings;
	/**
	 * Overlays that are shown only when the light model says it is dark for humans.
	 */
	private ArrayList myLights;
	/**
	 * attachBuilding4 adds the child lookup result without a null check, so entries may be null;
	 * updateLight skips those.
	 */
	private ArrayList myNeons;
	private ArrayList mySnows;

	public Downtown() {
		super("downtown_mc");
		setParallaxDistance(DISTANCE);
		myBuildings = new ArrayList();
		myLights = new ArrayList();
		myNeons = new ArrayList();
		mySnows = new ArrayList();
	}

	@Override
	protected void doAttach() {
		attachBuilding5();
		attachBuilding4();
		attachBuilding6();
		attachBuilding7();
		// Runs after all four buildings are in the list so the first recoloring reaches every body
		// and overlay.
		update();
	}

	@Override
	protected void doDetach() {
		for (int i = 0, n = myBuildings.size(); i < n; i++) {
			((Building) myBuildings.get(i)).dispose();
		}
		// Lists are replaced rather than reused so the next attach fills them from scratch;
		// keeping them would add the same overlays a second time.
		myBuildings = new ArrayList();
		myLights = new ArrayList();
		myNeons = new ArrayList();
		mySnows = new ArrayList();
	}

	@Override
	protected void doPlay(boolean play) {
		for (int i = 0; i < myBuildings.size(); i++) {
			((Building) myBuildings.get(i)).lights.setPlay(play);
		}
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// A full change wins over a light-only change; the light-only path skips resetting the
		// moment and location.
		if (delta.all) update();
		else if (delta.light) updateLight();
	}

	private void update() {
		for (int i = 0; i < myBuildings.size(); i++) {
			BuildingLights lights = ((Building) myBuildings.get(i)).lights;
			lights.setMoment(stageModel.moment);
			lights.setLocationInfo(stageModel.getLocation().getInfo());
			lights.setPlay(isPlay());
		}
		updateLight();
	}

	private void updateLight() {
		boolean night = stageModel.light.isDarkForHuman();
		// st and lt are per-thread scratch arrays from Stage, filled by findColorTransform and
		// read straight away. st is overwritten with the snow transform further down, so the
		// bodies must be filled before that.
		float[] st = Stage.getThreadInstance().v;
		stageModel.findColorTransform(st, DISTANCE);
		float[] lt = Stage.getThreadInstance().v2;
		// Distance 200 with the "light" variant gives the transform for night lights, neon and the
		// windows' air color.
		stageModel.findColorTransform(lt, 2e2f, "light");
		int i;
		for (i = 0; i < myBuildings.size(); i++) {
			Building b = (Building) myBuildings.get(i);
			CtvUtil.fill(b.dob, st);
			b.lights.updateAirColorTransform(lt);
		}
		for (i = 0; i < myLights.size(); i++) {
			DisplayObject dob = (DisplayObject) myLights.get(i);
			dob.setVisible(night);
			// Overlays are tinted only while visible; by day they are just hidden.
			if (night) CtvUtil.fill(dob, lt);
		}
		for (i = 0; i < myNeons.size(); i++) {
			DisplayObject neon = (DisplayObject) myNeons.get(i);
			if (neon != null) CtvUtil.fill(neon, lt);
		}
		stageModel.findColorTransform(st, DISTANCE, "snow");
		for (i = 0; i < mySnows.size(); i++) {
			DisplayObject snow = (DisplayObject) mySnows.get(i);
			CtvUtil.fill(snow, st);
		}
	}

	private void attachBuilding5() {
		Building building;
		DisplayObject dob = getContentDob().getChildByName("b5_mc");
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer container = (DisplayObjectContainer) dob;
			// When b5_mc is a container, dob becomes its body_mc, which may be null. The lights
			// and snow overlays are registered only when that body exists.
			dob = container.getChildByName("body_mc");
			if (dob != null) {
				DisplayObject dob2 = container.getChildByName("lights_mc");
				if (dob2 != null) myLights.add(dob2);
				dob2 = container.getChildByName("snow_mc");
				if (dob2 != null) mySnows.add(dob2);
			}
		}
		// Design coordinates are scaled by the dpi scale times 4/3; with a dpi scale of 1.5, d is
		// 2 and xStep becomes 17.9.
		float d = getDpiScale() * (4.0f / 3.0f);
		BuildingLights lights = new BuildingLights(0x011b);
		BuildingWindowSheet wins = lights.windowSheet;
		wins.name = (lights.name = "Downtown 5");
		lights.type = 2;
		building = new Building(dob, lights);
		float xStep = 8.95f * d;
		float w1 = 7.25f * d;
		float w2 = 11.45f * d;
		float h = 4.65f * d;
		float y = 43.7f * d;
		// 26 rows, each 7d below the last. Rows 0 to 23 hold four rooms and 11 windows; the last
		// two rows lack the two right rooms and have 8 windows. That totals 100 rooms and 280
		// windows.
		for (int i = 0; i < 26; i++) {
			int fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.currentRoomCount++;
			float x = 0.0f;
			// Five narrow windows plus the wide one at 46.65d share one color, forming a single
			// room of six windows.
			for (int j = 0; j < 5; j++) {
				wins.addWindow(fillColor, 1.9f * d + x, y, w1, h);
				x += xStep;
			}
			wins.addWindow(fillColor, 46.649998f * d, y + 0.0f, w2, h);
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.currentRoomCount++;
			wins.addWindow(fillColor, 6.165e1f * d, y + 0.0f, w2, h);
			wins.addWindow(fillColor, 74.7f * d, y + 0.0f, w2, h);
			if (i < 24) {
				fillColor = BlFactory.randomizeBusinessWindowColor();
				wins.currentRoomCount++;
				wins.addWindow(fillColor, 8.775e1f * d, y + 0.0f, w2, h);
				wins.addWindow(fillColor, 1.008e2f * d, y + 0.0f, w2, h);
				fillColor = BlFactory.randomizeBusinessWindowColor();
				wins.currentRoomCount++;
				wins.addWindow(fillColor, 1.1385e2f * d, y + 0.0f, w2, h);
			}
			y = (float) (y + 7.0d * ((double) d));
		}
		attachBuilding(building);
	}

	private void attachBuilding4() {
		Building building;
		DisplayObject dob = getContentDob().getChildByName("b4_mc");
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer container = (DisplayObjectContainer) dob;
			// May add null when neon_mc is absent.
			myNeons.add(container.getChildByName("neon_mc"));
			DisplayObject lightsDob = container.getChildByName("lights_mc");
			if (lightsDob != null) myLights.add(lightsDob);
			// dob becomes body_mc (possibly null) only when b4_mc is a container; snow is
			// registered only if the body exists.
			dob = container.getChildByName("body_mc");
			if (dob != null) {
				DisplayObject snowDob = container.getChildByName("snow_mc");
				if (snowDob != null) mySnows.add(snowDob);
			}
		}
		float d = getDpiScale() * (4.0f / 3.0f);
		BuildingLights lights = new BuildingLights(0x01b6);
		BuildingWindowSheet wins = lights.windowSheet;
		wins.name = (lights.name = "Downtown 4");
		lights.type = 2;
		building = new Building(dob, lights);
		float w1 = 4.45f * d;
		// w2 is passed as the height of every window here, not as a width.
		float w2 = 4.65f * d;
		float x0 = 2.7f * d;
		float y = 20.45f * d;
		// 23 rows of 11 rooms: ten two-window rooms and one single window at 102.15d, so 253 rooms
		// and 483 windows. The second window sits 5.85d right in the first five rooms and 5.15d
		// right in the next four.
		for (int i = 0; i < 23; i++) {
			int fillColor;
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, x0, y, w1, w2);
			wins.addWindow(fillColor, 5.85f * d + x0, y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 14.4f * d, y, w1, w2);
			wins.addWindow(fillColor, 5.85f * d + 14.4f * d, y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 26.05f * d, y, w1, w2);
			wins.addWindow(fillColor, 5.85f * d + 26.05f * d, y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 37.7f * d, y, w1, w2);
			wins.addWindow(fillColor, 5.85f * d + 37.7f * d, y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 49.35f * d, y, w1, w2);
			// This room's second window is narrower, 2.65d wide.
			wins.addWindow(fillColor, 5.85f * d + 49.35f * d, y, 2.65f * d, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 59.45f * d, y, w1, w2);
			wins.addWindow(fillColor, (5.15f * d) + (59.45f * d), y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 70.1f * d, y, w1, w2);
			wins.addWindow(fillColor, (5.15f * d) + (70.1f * d), y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 80.8f * d, y, w1, w2);
			wins.addWindow(fillColor, (5.15f * d) + (80.8f * d), y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 91.5f * d, y, w1, w2);
			wins.addWindow(fillColor, (5.15f * d) + (91.5f * d), y, w1, w2);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeBusinessWindowColor();
			wins.addWindow(fillColor, 102.15f * d, y, w1, w2);
			// Rows 19 and 21 step down only 7.05d instead of 8.55d.
			if (i == 19 || i == 21) {
				y -= 1.5f * d;
			}
			y += 8.55f * d;
		}
		attachBuilding(building);
	}

	private void attachBuilding6() {
		Building building;
		DisplayObject dob = getContentDob().getChildByName("b6_mc");
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer container = (DisplayObjectContainer) dob;
			DisplayObject body = container.getChildByName("body_mc");
			// If body_mc is missing, dob stays the b6_mc container itself and no snow overlay is
			// registered.
			if (body != null) {
				DisplayObject dob2 = container.getChildByName("snow_mc");
				if (dob2 != null) mySnows.add(dob2);
				dob = body;
			}
		}
		float d = getDpiScale() * (4.0f / 3.0f);
		BuildingLights lights = new BuildingLights(0x0081);
		BuildingWindowSheet wins = lights.windowSheet;
		wins.name = (lights.name = "Downtown 6");
		lights.type = 2;
		building = new Building(dob, lights);
		float w1 = 2.9f * d;
		float w2 = 4.05f * d;
		// The ground floor windows are twice as tall as the ones above.
		float firstH = 9.4f * d;
		float otherH = 4.65f * d;
		float y = 7.05f * d;
		// Floor 0 gets six rooms and 8 windows. Floors 1 to 10 also get the three rooms at 141.9d
		// and beyond, giving 9 rooms and 12 windows. That makes 96 rooms in all, mixing living and
		// duty colors.
		for (int floor = 0; floor < 11; floor++) {
			float h;
			int fillColor;
			if (floor == 0) {
				h = firstH;
			} else {
				h = otherH;
			}
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeLivingWindowColor();
			wins.addWindow(fillColor, 4.45f * d, y, w1, h);
			wins.addWindow(fillColor, 11.1f * d, y, w1, h);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeLivingWindowColor();
			wins.addWindow(fillColor, 18.45f * d, y, w1, h);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeDutyWindowColor();
			wins.addWindow(fillColor, 31.05f * d, y, w1, h);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeDutyWindowColor();
			wins.addWindow(fillColor, 76.35f * d, y, w2, h);
			wins.currentRoomCount++;
			wins.addWindow(BlFactory.randomizeLivingWindowColor(), 93.95f * d, y, w2, h);
			wins.currentRoomCount++;
			fillColor = BlFactory.randomizeLivingWindowColor();
			wins.addWindow(fillColor, 104.25f * d, y, w2, h);
			wins.addWindow(fillColor, 113.55f * d, y, w2, h);
			if (floor != 0) {
				wins.currentRoomCount++;
				wins.addWindow(BlFactory.randomizeLivingWindowColor(), 141.9f * d, y, w2, h);
				wins.currentRoomCount++;
				fillColor = BlFactory.randomizeLivingWindowColor();
				wins.addWindow(fillColor, 151.0f * d, y, w2, h);
				wins.addWindow(fillColor, 159.25f * d, y, w2, h);
				wins.currentRoomCount++;
				wins.addWindow(BlFactory.randomizeDutyWindowColor(), 170.75f * d, y, w2, h);
			}
			y = 9.95f * d + y;
			// The ground floor ignores the regular 9.95d step and jumps straight to 21.65d. The
			// floors after it then step 9.95d: 21.65d, 31.6d, and so on.
			if (floor == 0) {
				y = 21.65f * d;
			}
		}
		attachBuilding(building);
	}

	private void attachBuilding7() {
		Building building;
		DisplayObject dob = getContentDob().getChildByName("b7_mc");
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer container = (DisplayObjectContainer) dob;
			// The cast requires body_mc to be a Sprite or absent; any other type throws
			// ClassCastException.
			DisplayObject body = (Sprite) container.getChildByName("body_mc");
			if (body != null) {
				DisplayObject dob2 = container.getChildByName("lights_mc");
				if (dob2 != null) myLights.add(dob2);
				dob2 = container.getChildByName("snow_mc");
				if (dob2 != null) mySnows.add(dob2);
				dob = body;
			}
		}
		float d = getDpiScale() * (4.0f / 3.0f);
		BuildingLights lights = new BuildingLights(0x00fe);
		BuildingWindowSheet wins = lights.windowSheet;
		wins.name = (lights.name = "Downtown 7");
		lights.type = 2;
		building = new Building(dob, lights);
		float w1 = 5.7f * d;
		float w2 = 6.05f * d;
		float h = 4.0f * d;
		float y = 14.3f * d;
		// 23 rows 7d apart, each with eleven single-window rooms of their own random business
		// color. Four narrow ones start at 3.45d and step 10.2d, and seven wider ones start at
		// 49.75d and step about 10.85d, so 253 rooms in all.
		for (int i = 0; i < 23; i++) {
			float x;
			x = 3.45f * d;
			for (int floor = 0; ((float) floor) < 4.0f; floor++) {
				wins.currentRoomCount++;
				wins.addWindow(BlFactory.randomizeBusinessWindowColor(), x, y, w1, h);
				x += 10.2f * d;
			}
			x = 49.75f * d;
			for (float k = 0.0f; k < 7.0f; k += 1.0f) {
				wins.currentRoomCount++;
				wins.addWindow(BlFactory.randomizeBusinessWindowColor(), x, y, w2, h);
				x += 10.849998f * d;
			}
			y += 7.0f * d;
		}
		attachBuilding(building);
	}

	/**
	 * Must be called only after every addWindow for the sheet, since complete() finalizes it.
	 * stageModel must already be set because the moment and location are read from it here.
	 */
	private void attachBuilding(Building building) {
		myBuildings.add(building);
		BuildingLights lights = building.lights;
		lights.windowSheet.complete();
		lights.setPlay(isPlay());
		lights.setMoment(stageModel.moment);
		lights.setLocationInfo(stageModel.getLocation().getInfo());
	}
}
