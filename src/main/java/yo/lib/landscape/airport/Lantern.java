/*
 * Shows one airport lantern. The body is tinted for its distance, and the light child is shown
 * only when it is dark for humans. It refreshes on attach and whenever the stage model reports a
 * light or full change.
 */
package yo.lib.landscape.airport;

import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class  Lantern extends LandscapePart {
	
	
	
	/**
	 * Distance for color transforms; the default 100 is always replaced by the constructor
	 * argument.
	 */
	private float myDistance = 100;
	public Lantern(float distance, String name) {
		super(name);
		
		myDistance = distance;
	}

	protected void doAttach() 
	{
		update();
	}
	
	protected void doDetach() 
	{
	}
	
	
	protected void doStageModelChange(YoStageModelDelta delta) {
		if(delta.all || delta.light) {
			update();
		}
	}

	
	/**
	 * light_mc is optional but body_mc is used without a null check. The light gets the "light"
	 * variant of the distance transform only at night, when it is visible.
	 */
	private void update() {
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObject lightDob = getContentDob().getChildByName("light_mc");
		DisplayObject bodyDob = getContentDob().getChildByName("body_mc");
		setDistanceColorTransform(bodyDob, myDistance);
		if(lightDob != null) {
			lightDob.setVisible(isNight);
			if(isNight)
				setDistanceColorTransform(lightDob, myDistance, "light");
		}
	}


}
