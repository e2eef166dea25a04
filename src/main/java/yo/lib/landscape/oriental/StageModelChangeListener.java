/*
 * Re-applies the sound controller's model when the stage model changes, and keeps the controller's
 * stored sun elevation current.
 */
package yo.lib.landscape.oriental;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.stage.model.YoStageModelDelta;

class StageModelChangeListener implements EventListener {
	final OrientalSoundController controller;
	
	StageModelChangeListener(OrientalSoundController c) {
		controller = c;
	}
	
	@Override
	public void onEvent(Event e) {
		YoStageModelDelta delta = (YoStageModelDelta)((DeltaEvent)e).delta;
		// Full or weather changes always re-read the sun elevation and refresh the sound.
		if(delta.all || delta.weather) {
			controller.myCurrentSunElevation = controller.myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
			controller.reflectModel();
		}
		else if(delta.momentModelDelta != null && delta.momentModelDelta.astro) {
			float sunElevation = controller.myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
			// For astro-only changes, the refresh runs only when the elevation moved. Because NaN
			// != NaN is true, the first numeric elevation after the initial NaN always triggers
			// one.
			if(controller.myCurrentSunElevation != sunElevation) {
				controller.myCurrentSunElevation = sunElevation;
				controller.reflectModel();
			}
		}
	}
}
