/*
 * A display box bound to a YoStageModel. It subscribes to the model's change signal only while its
 * content is visible and hands each delta to doStageChange(), which is empty here and meant to be
 * overridden.
 */
package yo.lib.stage;

import rs.lib.display.RsBox;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsSoundManager;

import yo.lib.stage.model.YoStageModel;

public class StagePartBox extends RsBox {
	private EventListener onStageChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			doStageChange((DeltaEvent)e);

		}

	};

	protected YoStageModel myModel; 
	public StagePartBox(YoStageModel model) {
		myModel = model;
	}
	
	public YoStageModel getModel () {
		return myModel;
	}

	@Override
	protected void setContentVisible(boolean value) {
		// Returning on an unchanged value keeps the listener from being added twice or removed
		// when it was never added.
		if (myIsContentVisible == value) return;
		super.setContentVisible(value);
		if (value) {
			myModel.onChange.add(onStageChange);
		}
		else {
			myModel.onChange.remove(onStageChange);
		}
	}
	
	protected void doStageChange(DeltaEvent e) {
	}	
	
	public RsSoundManager getSoundManager() {
		return myModel.soundManager;
	}
}
