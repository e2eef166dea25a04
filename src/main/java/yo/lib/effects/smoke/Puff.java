/*
 * Animates one smoke puff sprite from launch until it fades out: start seeds position, drift,
 * rotation, scale and alpha from the owning Smoke, and motionTick then advances them by fixed
 * per-tick deltas. Alpha follows three phases, rising from startAlpha to topAlpha, holding, then
 * fading by alphaSpeed per second, and updateTimeState recomputes the delta whenever elapsed time
 * crosses the next phase boundary. Once alpha drops below zero the puff hides itself and sets
 * finished. onSmokeChange lets a changed Smoke update drift, alpha phase and growth without
 * restarting.
 */
package yo.lib.effects.smoke;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;

public class Puff {
	private Sprite myBody;
	private Smoke mySmoke;
	public boolean finished = false;
	private float myAlpha = 1.0F;
	private float myAlphaDelta = 0.0F;
	private float myStartAlpha = 0.0F;
	private float myTopAlpha = 0.0F;
	private long myTopAlphaPhaseMs = 0L;
	private long myFadeAlphaPhaseMs = 0L;
	private float myAlphaSpeed = 0.0F;
	private float myStartScale = 0.0F;
	private float myScaleDelta = 0.0F;
	private float myRotationDelta = 0.0F;
	private long myNextTimeMs = 0L;
	private float x = 0.0F;
	private float y = 0.0F;
	private float dx = 0.0F;
	private float dy = 0.0F;
	private float day = 0.0F;
	private float myStartDx = 0.0F;
	private float myStartDy = 0.0F;

	private long myStartMs;

	public Puff(Sprite body, Smoke smoke) {
		myBody = body;
		mySmoke = smoke;

		smoke.addChild(body);
	}

	public void dispose() {
		mySmoke.removeChild(myBody);
	}

	void motionTick(long time) {
		// Phase deltas are recomputed only when elapsed time since start reaches the stored
		// boundary.
		if (time - myStartMs >= myNextTimeMs) {
			updateTimeState(time);
		}
		myAlpha += myAlphaDelta;
		if (myAlpha < 0.0F) {
			finish();
		} else {
			updateLight();

			x += dx;
			// day is a constant per-tick acceleration, so vertical speed changes by it every tick
			// before y moves.
			dy += day;
			y += dy;

			myBody.setX(x);
			myBody.setY(y);

			float scale = myBody.getScaleX();
			scale += myScaleDelta;
			myBody.setScaleX(scale);
			myBody.setScaleY(scale);

			float rot = myBody.getRotation();
			rot += myRotationDelta;
			myBody.setRotation(rot);
		}
	}

	public void updateLight() {
		float alpha = myAlpha * mySmoke.getAlpha();
		// The thread's shared scratch vector is filled and handed to the body right away.
		float[] tmp = Stage.getThreadInstance().v;
		CtvUtil.alphaMultiply(mySmoke.ctv, alpha, false, tmp);
		myBody.setColorTransform(tmp);
	}

	void onSmokeChange(long time) {
		if (time == -1L) {
			D.severe("handleSmokeChange(), currentMs instanceof undefined");
		}
		updateTimeState(time);
		updateDx();

		// Growth per tick can only increase here; a slower smoke scaleSpeed leaves the current
		// rate.
		float scaleDelta = mySmoke.scaleSpeed / mySmoke.getTickDelay();
		if (scaleDelta > myScaleDelta)
			myScaleDelta = scaleDelta;
	}

	private void updateTimeState(long time) {
		float delta;

		if (time == -1L) {
			D.severe("updateTimeState(), currentMs instanceof undefined");
		} else {
			long startTM = myStartMs;
			long t = time - startTM;
			delta = mySmoke.getTickDelay();

			// Alpha settings are re-read only while the smoke's alphaSpeed is not below the cached
			// one.
			if (mySmoke.alphaSpeed >= myAlphaSpeed) {
				readSmokeAlpha();
			}

			if (t <= myTopAlphaPhaseMs) {
				// The rise is spread over topAlphaPhaseMs / delta ticks and alpha is placed where
				// it should be now; e.g. start 0, top 1, phase 1000 ms, delta 50 gives 0.05 per
				// tick and alpha 0.5 at t = 500.
				myAlphaDelta = (myTopAlpha - myStartAlpha) / (myTopAlphaPhaseMs / delta);
				myAlpha = (myStartAlpha + t * myAlphaDelta / delta);
				myNextTimeMs = (myTopAlphaPhaseMs);
			} else if (t <= myFadeAlphaPhaseMs) {
				myAlpha = (myTopAlpha);
				myAlphaDelta = (0.0F);
				myNextTimeMs = (myFadeAlphaPhaseMs);
			} else {
				myAlphaDelta = (-myAlphaSpeed / (1000.0F / delta));
				myAlpha = (myTopAlpha + (t - myFadeAlphaPhaseMs) * myAlphaDelta / delta);
				// The fade has no further boundary, so the next check is pushed far out.
				myNextTimeMs = (1000000L);
			}
		}
	}

	public void start(long time) {
		myStartMs = time;

		myNextTimeMs = 0L;

		readSmokeAlpha();
		myAlpha = 1.0F;
		myAlphaDelta = 0.0F;

		p_reset();

		float fps = mySmoke.getTicksPerSecond();
		float speed = mySmoke.getDynamicWindSpeed();

		// Spread uses a fixed component of 5 against speed; with zero speed, sdx equals
		// spreadRadius and sdy is 0.
		float speed2d = (float) Math.sqrt(speed * speed + 5.0F * 5.0F);

		float sdx = 5.0F * mySmoke.spreadRadius / speed2d;
		float sdy = speed * mySmoke.spreadRadius / speed2d;

		myStartDx = randomizeRange(-sdx, sdx) / fps;
		myStartDy = randomizeRange(-sdy, sdy) / fps;

		updateDx();
		updateDy();

		// Spin is up to ±π/4 radians per second, spread over ticks.
		myRotationDelta = randomizeRange(-0.7853982F, 0.7853982F) / fps;

		myBody.setRotation(0.0F);

		myStartScale = randomizeRange(mySmoke.startScaleRange.getStart(), mySmoke.startScaleRange.getEnd());
		myBody.setScaleX(myStartScale);
		myBody.setScaleY(myStartScale);
		myScaleDelta = (mySmoke.scaleSpeed / fps);

		myBody.setVisible(true);

		// Applies the first tick at once so the puff shows its start state immediately.
		motionTick(time);
	}

	private void readSmokeAlpha() {
		myStartAlpha = mySmoke.startAlpha;
		myTopAlpha = mySmoke.topAlpha;
		myTopAlphaPhaseMs = mySmoke.topAlphaPhaseMs;
		myFadeAlphaPhaseMs = mySmoke.fadeAlphaPhaseMs;
		myAlphaSpeed = mySmoke.alphaSpeed;
	}

	public void finish() {
		myBody.setVisible(false);
		finished = true;
	}

	private void updateDx() {
		float fps = mySmoke.getTicksPerSecond();
		dx = (myStartDx + mySmoke.windDx / fps);
	}

	private void updateDy() {
		float fps = mySmoke.getTicksPerSecond();
		// A per-second rise of 5.4 and acceleration of 0.2 become per-tick units by dividing by
		// fps and fps², both toward negative y.
		dy = (myStartDy + -5.4F / fps);
		day = -0.2F / (fps * fps);
	}

	private void p_reset() {
		x = 0.0F;
		dx = 0.0F;

		y = 0.0F;
		dy = 0.0F;
		day = 0.0F;
	}

	public Sprite getBody() {
		return myBody;
	}

	private static float randomizeRange(float x0, float x1) {
		return (float) (x0 + Math.random() * (x1 - x0));
	}
}
