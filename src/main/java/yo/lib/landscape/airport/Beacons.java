package yo.lib.landscape.airport;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Runway approach beacons, the children of "beacons_mc" in order ("beacon1_mc", "beacon2_mc"...).
 * Each has a "body_mc" and a "light_mc". In the dark the lights run along the row one at a time,
 * then rest for a few steps before the next run; by day they are off.
 */
public class Beacons extends LandscapePart {
	/**
	 * Tint distance for the beacon bodies and, in the dark, their lights.
	 */
	private static final float DISTANCE = 200;
	private static final long STEP_MS = 80;
	/**
	 * Dark steps after each run, before the first beacon flashes again.
	 */
	private static final int PAUSE_STEPS = 12;

	private ArrayList myLights;
	private int myStep = -1;
	/**
	 * The step period is scaled by D.slowFactor, so a slowed run keeps the same number of steps
	 * per cycle.
	 */
	private Timer myTimer = new Timer((long)(STEP_MS * D.slowFactor));

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			// Steps run from 0 to lights + PAUSE_STEPS - 1, and steps past the row light nothing.
			// For example, 5 lights give 17 steps, 5 lit and 12 dark, and one cycle takes 17 * 80
			// = 1360 ms.
			myStep = (myStep + 1) % (myLights.size() + PAUSE_STEPS);
			showStep();
		}
	};

	public Beacons() {
		super("beacons_mc");
	}

	@Override
	protected void doAttach() {
		myLights = new ArrayList();
		DisplayObjectContainer content = getContentDob();
		for (int i = 0, n = content.children.size(); i < n; i++) {
			DisplayObject beacon = content.getChildAt(i);
			// Non-container children have no light, so they are skipped. myLights therefore holds
			// only the lights found, in child order.
			if (!(beacon instanceof DisplayObjectContainer)) continue;
			DisplayObject light = ((DisplayObjectContainer)beacon).getChildByName("light_mc");
			if (light != null) myLights.add(light);
		}
		// The listener is added before update(), because update() may start the timer.
		myTimer.onTick.add(tick);
		update();
	}

	@Override
	protected void doDetach() {
		// The timer stops before the list is dropped, so no tick reaches a null myLights.
		myTimer.onTick.remove(tick);
		myTimer.stop();
		myLights = null;
	}

	@Override
	protected void doPlay(boolean play) {
		validateTimer();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) update();
	}

	private void update() {
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObjectContainer content = getContentDob();
		for (int i = 0, n = content.children.size(); i < n; i++) {
			DisplayObject beacon = content.getChildAt(i);
			DisplayObject body = beacon instanceof DisplayObjectContainer ? ((DisplayObjectContainer)beacon).getChildByName("body_mc") : beacon;
			if (body != null) setDistanceColorTransform(body, DISTANCE);
		}
		for (int i = 0, n = myLights.size(); i < n; i++) {
			DisplayObject light = (DisplayObject)myLights.get(i);
			if (isNight) setDistanceColorTransform(light, DISTANCE, "light");
		}
		// By day the step resets to -1 so that every light hides, and the next dark run starts at
		// the first beacon.
		if (!isNight) myStep = -1;
		showStep();
		validateTimer();
	}

	/**
	 * Only the light of the current step shows; a step past the row (the pause) shows none.
	 */
	private void showStep() {
		for (int i = 0, n = myLights.size(); i < n; i++) {
			((DisplayObject)myLights.get(i)).setVisible(i == myStep);
		}
	}

	private void validateTimer() {
		// The myLights check keeps doPlay after detach from starting the timer.
		boolean run = isPlay() && myLights != null && myLights.size() != 0 && stageModel.light.isDarkForHuman();
		myTimer.setPlay(run);
	}
}
