/*
 * Relays stage model change events to a SeasideSoundController, reading and writing its
 * package-private fields directly.
 */
package yo.lib.landscape.seaside;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.stage.model.YoStageModelDelta;

class StageModelChangeListener implements EventListener{
	final SeasideSoundController controller;
	StageModelChangeListener(SeasideSoundController controller){
		this.controller = controller;
	}
	
	public void onEvent (Event e) {
		DeltaEvent event = (DeltaEvent)e;
		YoStageModelDelta d = (YoStageModelDelta)event.delta;
		// A full or weather change always refreshes the cached elevation and the sound.
		if(d.all || d.weather) {
			controller.myCurrentSunElevation = controller.myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
			controller.reflectModel();
		} else if(d.momentModelDelta != null && d.momentModelDelta.astro){
				float elev = controller.myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
				if(controller.myCurrentSunElevation != elev){
					controller.myCurrentSunElevation = elev;
					controller.reflectModel();
				}
		}
		
	}
}
