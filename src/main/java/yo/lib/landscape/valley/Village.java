/*
 * Lights the distant village's windows. On attach, it reads window rectangles from
 * ValleyVillageWindows.DATA into a BuildingLights window sheet added to the content. A full stage
 * delta refreshes the moment, the location and the colors, while a light-only delta refreshes just
 * the colors. Colors come from transforms at a fixed distance of 800.
 */
package yo.lib.landscape.valley;

import rs.lib.color.CtvUtil;

import yo.lib.effects.building.lights.BlFactory;
import yo.lib.effects.building.lights.BuildingLights;
import yo.lib.effects.building.lights.BuildingWindowSheet;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Village extends LandscapePart {
	public static final float DISTANCE = 800;
	private static final int MOBILE_OFFSET = 21;
	private BuildingLights myLights;
	private BuildingWindowSheet mySheet;
	private float constantScale;
	private float[] colorVector = CtvUtil.createVector();

	public Village(String name) {
		super(name);
	}
	
	@Override
	protected void doAttach() {
		// DATA holds four values per window, so a 100-value array would give 25 windows. Skipping
		// the first MOBILE_OFFSET of 21 leaves 4 rooms, matching the loop in addWindows.
		int roomCount = ValleyVillageWindows.DATA.length / 4 - MOBILE_OFFSET;
		myLights = new BuildingLights(roomCount);
		mySheet = myLights.windowSheet;
		getContentDob().addChild(myLights);
		addWindows();
		// The sheet is completed only after every window is added, and before play state and
		// colors are applied.
		mySheet.complete();
		myLights.setPlay(isPlay());
		update();
	}
	
	@Override
	protected void doDetach() {
		getContentDob().removeChild(myLights);
		myLights.dispose();
		myLights = null;
	}
	
	protected void doPlay(boolean play) {
		myLights.setPlay(play);
	}
	
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all) {
			update();
		}
		else {
			if (delta.light) {
				updateLight();
			}
		}
	}
	
	private void update() {
		myLights.setMoment(stageModel.moment);
		myLights.setLocationInfo(stageModel.getLocation().getInfo());
		updateLight();
	}
	
	private void updateLight() {
		boolean isWinter = stageModel.getDay().getSeasonId().equals(SeasonMap.SEASON_WINTER);
		// The village art is tinted with the snow transform in winter and the ground transform
		// otherwise. The lights get the separate light transform.
		setDistanceColorTransform(getContentDob(), DISTANCE, isWinter ? "snow" : "ground");
		float[] ctv = colorVector;
		stageModel.findColorTransform(ctv, DISTANCE, "light");
		myLights.updateAirColorTransform(ctv);
	}
	
	private void addWindows() {
		float m = 4f / 3f;
		// Positions and sizes are scaled by dpiScale times 4/3. At dpiScale 1.5 the scale is 2, so
		// a width of 1.3 becomes 2.6 and is rounded up to 3 pixels.
		constantScale = getDpiScale() * m;
		double[] data = ValleyVillageWindows.DATA;
		int n = data.length / 4;
		for (int i = MOBILE_OFFSET; i < n; i++) {
			int j = i * 4;
			float x = (float)(data[j] * constantScale);
			float y = (float)(data[j + 1] * constantScale);
			float sx = (float)(data[j + 2] * constantScale);
			float sy = (float)(data[j + 3] * constantScale);
			// Each window gets its own random color, so reattaching produces a different pattern.
			int color = BlFactory.randomizeDistantWindowColor();
			mySheet.addWindow(color, x, y, (float)Math.ceil(sx), (float)Math.ceil(sy));
			++ mySheet.currentRoomCount;
		}
		
	}
}
