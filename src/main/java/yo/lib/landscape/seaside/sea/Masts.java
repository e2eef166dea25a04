package yo.lib.landscape.seaside.sea;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Masts of the boats moored in the harbour, the children of "masts_mc". Each mast, a container
 * with "body_mc" and an anchor lamp "light_mc", rocks on the swell about its rest rotation, wider
 * as the wind grows (full swing at 15 m/s); the lamps burn in the dark.
 */
public class Masts extends LandscapePart {
	private static final float DISTANCE = 700;
	/**
	 * Largest swing in full wind, radians.
	 */
	private static final float MAX_ANGLE = 0.06f;
	/**
	 * Swing in calm water, radians.
	 */
	private static final float CALM_ANGLE = 0.01f;

	private ArrayList myMasts;
	private float[] myRestRotations;
	private float[] myPhases;
	/**
	 * Starts with the calm swing until update() reads the wind.
	 */
	private float myAmplitude = CALM_ANGLE;

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			// About one roll in three seconds.
			float dt = stageModel.ticker.lastDeltaMs / 1000f;
			for (int i = 0, n = myMasts.size(); i < n; i++) {
				myPhases[i] += dt * 2 * Math.PI / 3;
				DisplayObject mast = (DisplayObject)myMasts.get(i);
				mast.setRotation(myRestRotations[i] + (float)Math.sin(myPhases[i]) * myAmplitude);
			}
		}
	};

	public Masts() {
		super("masts_mc");
	}

	@Override
	protected void doAttach() {
		myMasts = new ArrayList();
		DisplayObjectContainer content = getContentDob();
		for (int i = 0, n = content.children.size(); i < n; i++) {
			// Every child counts as a mast, including non-containers, which are tinted whole.
			myMasts.add(content.getChildAt(i));
		}
		int n = myMasts.size();
		myRestRotations = new float[n];
		myPhases = new float[n];
		for (int i = 0; i < n; i++) {
			// Rest rotations are read once. The swing offsets from them, and detach puts them
			// back.
			myRestRotations[i] = ((DisplayObject)myMasts.get(i)).getRotation();
			// Random phases keep the masts from rolling in step.
			myPhases[i] = (float)(Math.random() * 2 * Math.PI);
		}
		// The arrays above must be filled before the first tick reads them.
		stageModel.ticker.onTick.add(tick);
		update();
	}

	@Override
	protected void doDetach() {
		stageModel.ticker.onTick.remove(tick);
		// Without this reset the masts would stay tilted wherever the last tick left them.
		for (int i = 0, n = myMasts.size(); i < n; i++) {
			((DisplayObject)myMasts.get(i)).setRotation(myRestRotations[i]);
		}
		myMasts = null;
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// A weather change resets the swing and then relights. A light change only relights.
		if (delta.all || delta.weather) update();
		else if (delta.light) updateLight();
	}

	private void update() {
		float speed = stageModel.getWindSpeed2d();
		// A NaN wind counts as calm. Only the strength matters.
		speed = Float.isNaN(speed) ? 0 : Math.abs(speed);
		// For example, 7.5 m/s gives 0.01 + 0.05 * 0.5 = 0.035 rad. From 15 m/s the swing is the
		// full 0.06.
		myAmplitude = CALM_ANGLE + (MAX_ANGLE - CALM_ANGLE) * Math.min(1, speed / 15);
		updateLight();
	}

	private void updateLight() {
		boolean isNight = stageModel.light.isDarkForHuman();
		for (int i = 0, n = myMasts.size(); i < n; i++) {
			DisplayObject mast = (DisplayObject)myMasts.get(i);
			if (!(mast instanceof DisplayObjectContainer)) {
				setDistanceColorTransform(mast, DISTANCE);
				continue;
			}
			DisplayObjectContainer c = (DisplayObjectContainer)mast;
			DisplayObject body = c.getChildByName("body_mc");
			if (body != null) setDistanceColorTransform(body, DISTANCE);
			DisplayObject light = c.getChildByName("light_mc");
			if (light != null) {
				light.setVisible(isNight);
				if (isNight) setDistanceColorTransform(light, DISTANCE, "light");
			}
		}
	}
}
