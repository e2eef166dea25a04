/*
 * Spins the wind mill's wheel child on every ticker tick, by the rotation speed times the elapsed
 * seconds. The speed is recomputed from the 2D wind speed on a full or weather delta, and the
 * wheel is recolored by the distance color transform. The house is a separate static child at the
 * same distance.
 */
package yo.lib.landscape.valley;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.model.YoStageModelDelta;

public class WindMill extends LandscapePart {
	DisplayObject myWheel;
    private EventListener tick = new EventListener() {

		@Override
		public void onEvent(Event event) {
			float deltaSec = (float)(stageModel.ticker.lastDeltaMs) / 1000f;
			float deltaRot = deltaSec * myWheelRotationSpeed;
			// The rotation accumulates from the wheel's current angle, so the ticker's frame
			// spacing does not change the speed.
			myWheel.setRotation(deltaRot + myWheel.getRotation());
		}

	};
	private float myDistance = 0;
	float myWheelRotationSpeed = 0;
	private float[] colorVector = CtvUtil.createVector();

	public WindMill(String name, float distance) {
		super(name);
		myDistance = distance;
		add(new StaticObjectPart("house", distance));
	}

	protected void doAttach() {
		// The tick listener uses myWheel, which is looked up right after and cleared on detach
		// once the listener is removed.
		stageModel.ticker.onTick.add(tick);
		myWheel = getContentDob().getChildByName("wheel");
		update();
	}

	protected void doDetach() {
		stageModel.ticker.onTick.remove(tick);
		myWheel = null;
	}

	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.weather) {
			update();
		}
		else {
			if (delta.light) {
				updateLight();
			}
		}
	}

	private void update() {
		float windSpeed = stageModel.getWindSpeed2d();
		// Speed grows with the square of the wind. A wind of 3 gives 9 × π / 180, about 0.157 per
		// second; the next line flips the sign for a wind of -3.
		myWheelRotationSpeed = (float)(windSpeed * windSpeed * Math.PI / 180);
		if (windSpeed < 0) myWheelRotationSpeed = -myWheelRotationSpeed; 
		updateLight();
	}

	private void updateLight() {
		stageModel.findColorTransform(colorVector, myDistance);
		// Only the wheel is recolored here; the house part is colored on its own.
		CtvUtil.fill(myWheel, colorVector);
	}
}
