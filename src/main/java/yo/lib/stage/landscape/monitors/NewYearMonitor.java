/*
 * Watches the local date of the stage moment and fires a signal when the garland or snowman
 * visibility flips. The constructor subscribes to moment changes and computes the first state.
 * After that, only changes marked all or day recompute it. dispose() unsubscribes.
 */
package yo.lib.stage.landscape.monitors;

import java.util.Date;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.stage.model.YoStageModel;

/**
 * Tells, from the local date of the stage moment, whether the new-year decorations are shown:
 * garlands from 15 December to 15 January, the snowman from 15 December to 31 January. Each signal
 * fires when its answer changes.
 */
public class NewYearMonitor {
	public Signal onGarlandsVisibleChange = new Signal();
	public Signal onSnowmanVisibleChange = new Signal();

	private YoStageModel myStageModel;
	private boolean myShowGarlands = false;
	private boolean myShowSnowman = false;

	private EventListener onMomentModelChange = new EventListener() {
		public void onEvent(Event e) {
			MomentModelDelta delta = (MomentModelDelta)((DeltaEvent)e).delta;
			if (delta.all || delta.day) update();
		}
	};

	public NewYearMonitor(YoStageModel stageModel) {
		myStageModel = stageModel;
		myStageModel.momentModel.onChange.add(onMomentModelChange);
		// Both flags start false, so in season this first call dispatches before anyone can
		// subscribe; read the getters after constructing.
		update();
	}

	public void dispose() {
		myStageModel.momentModel.onChange.remove(onMomentModelChange);
		myStageModel = null;
	}

	public boolean getShowGarlands() {
		return myShowGarlands;
	}

	public boolean getShowSnoman() {
		return myShowSnowman;
	}

	private void update() {
		Date date = myStageModel.moment.getLocalTime();
		// Date months count from zero: 11 is December and 0 is January. For example, 10 January
		// shows both decorations, while 20 January shows only the snowman.
		int month = date.getMonth();
		int day = date.getDate();
		boolean december = month == 11 && day >= 15;
		boolean garlands = december || (month == 0 && day <= 15);
		boolean snowman = december || month == 0;

		if (myShowGarlands != garlands) {
			myShowGarlands = garlands;
			onGarlandsVisibleChange.dispatch(null);
		}
		if (myShowSnowman != snowman) {
			myShowSnowman = snowman;
			onSnowmanVisibleChange.dispatch(null);
		}
	}
}
