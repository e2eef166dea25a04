package yo.lib.stage.sky.planes;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.RandomUtil;

import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SkyModelDelta;

/**
 * Now and then a plane crosses the sky, left to right or back, at a random height. Planes fly only
 * while the box plays and the sky is not fully overcast; they are lit like far air.
 */
public class PlaneBox extends SkyPartBox {
	private static final float MIN_WAIT_MS = 30000;
	private static final float MAX_WAIT_MS = 120000;

	/**
	 * Speed in sky units per second.
	 */
	private static final float SPEED = 15;

	/**
	 * Distance in meters for the light and air cover of the plane.
	 */
	private static final float DISTANCE = 8000;

	/**
	 * The sky atlas, holding the "plane" image (facing right).
	 */
	public TextureAtlas atlas;

	private Sprite myPlane;
	private float myDirection = 1;
	/**
	 * The first flight waits a random 30 to 120 seconds.
	 */
	private float myWaitMs = RandomUtil.range2(MIN_WAIT_MS, MAX_WAIT_MS);

	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Movement uses the elapsed time, so the speed is the same at any frame rate.
			tick(getStageModel().ticker.lastDeltaMs);
		}
	};

	public PlaneBox(SkyModel model) {
		super(model);
		name = "planeBox";
	}

	@Override
	protected void doDisposeBox() {
		getStageModel().ticker.onTick.remove(onTick);
	}

	@Override
	protected void doContentPlay(boolean value) {
		if (value) getStageModel().ticker.onTick.add(onTick);
		else getStageModel().ticker.onTick.remove(onTick);
	}

	@Override
	protected void doSkyChange(DeltaEvent e) {
		SkyModelDelta delta = (SkyModelDelta) e.delta;
		// Only stage changes can change the light; a size change alone doesn't relight the plane.
		if (delta.stageDelta != null && isFlying()) updateLight();
	}

	private boolean isFlying() {
		return myPlane != null && myPlane.isVisible();
	}

	private void tick(long deltaMs) {
		if (!isFlying()) {
			myWaitMs -= deltaMs;
			if (myWaitMs <= 0) launch();
			return;
		}
		// For example 15 units per second over a frame of 16 ms moves 0.24 units; crossing an 800
		// wide sky takes about 53 seconds.
		myPlane.setX(myPlane.getX() + myDirection * SPEED * deltaMs / 1000);
		float halfWidth = myPlane.getWidth() / 2;
		// The pivot is at the centre, so the plane is hidden only once it is fully past an edge.
		if (myPlane.getX() < -halfWidth || myPlane.getX() > myWidth + halfWidth) {
			myPlane.setVisible(false);
			myWaitMs = RandomUtil.range2(MIN_WAIT_MS, MAX_WAIT_MS);
		}
	}

	/**
	 * Without an atlas, or under a fully overcast sky, the plane waits for the next turn.
	 */
	private void launch() {
		// The wait is reset first, so a launch that fails (no atlas, overcast, no image) tries
		// again after a full wait, not on every tick.
		myWaitMs = RandomUtil.range2(MIN_WAIT_MS, MAX_WAIT_MS);
		if (atlas == null || getModel().isCoveredWithClouds()) return;
		if (myPlane == null) {
			myPlane = atlas.createImage("plane");
			// A missing image leaves myPlane null, so each later launch tries createImage again.
			if (myPlane == null) return;
			myPlane.setPivotX(myPlane.getWidth() / 2);
			myPlane.setPivotY(myPlane.getHeight() / 2);
			addChild(myPlane);
		}
		myDirection = Math.random() < 0.5 ? 1 : -1;
		// A negative scale mirrors the right-facing image for flights to the left.
		myPlane.setScaleX(myDirection);
		float halfWidth = myPlane.getWidth() / 2;
		myPlane.setX(myDirection > 0 ? -halfWidth : myWidth + halfWidth);
		// Height between 20% and 80% of the box.
		myPlane.setY(RandomUtil.range2(0.2f, 0.8f) * myHeight);
		myPlane.setVisible(true);
		updateLight();
	}

	private void updateLight() {
		// The per-thread vector is filled and handed to the plane at once.
		float[] v = Stage.getThreadInstance().v;
		getStageModel().findColorTransform(v, DISTANCE);
		myPlane.setColorTransform(v);
	}
}
