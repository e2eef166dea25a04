/*
 * Tints a static landscape object for its distance, picking the snow or ground color key from the
 * snowAlways and snowInWinter flags and the current season. The tint is reapplied on attach, when
 * content exists, and on light or full stage changes.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class StaticObjectPart extends LandscapePart {
	
	protected float myDistance = 0;
	public boolean snowAlways = false;
	public boolean snowInWinter = false;

	public StaticObjectPart(String key, float distance) {
		super(key);
		myDistance = distance;
	}
	
	protected void doAttach() {
		if (myDob != null) doUpdate();
	}
	
	@Override
	protected void doDetach() {
		
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if( delta.all || delta.light) doUpdate();
	}
	
	protected void doUpdate() {
		String ctvKey = "ground";
		
		// snowAlways forces the snow key; snowInWinter uses it only while the season is winter.
		if (snowAlways || (snowInWinter && RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER)))
			ctvKey = "snow";
			 
		if (getContentDob() != null) {
			DisplayObject snow = getContentDob().getChildByName("snow_mc");
			
			// An object with a snow_mc child is tinted in two layers. The snow layer shows only in
			// winter and gets the snow key, while the body_mc layer gets the default key.
			if (snow != null) {
				DisplayObject body = getContentDob().getChildByName("body_mc");
				boolean winter = stageModel.getDay().getSeasonId() == SeasonMap.SEASON_WINTER;
				snow.setVisible(winter);
				if (!snowAlways && !winter) {
					setDistanceColorTransform(body, myDistance);
					return;
				}
				setDistanceColorTransform(snow, myDistance, "snow");
				setDistanceColorTransform(body, myDistance);
				return;
			}
		}

		// The stage's shared vector v serves as scratch space for the transform before it fills
		// myDob.
		Stage stage = Stage.getThreadInstance();
		float[] ctv = stage.v;
		stageModel.findColorTransform(ctv, myDistance, ctvKey);
		CtvUtil.fill(myDob, ctv);
	}
}
