package yo.lib.effects.smoke;

import java.util.ArrayList;

import rs.lib.Range;
import rs.lib.color.CtvUtil;
import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.util.Timer;

/**
 * A plume of smoke: puffs are let out one after another at the box origin, rise, grow, drift with
 * the wind and fade. Cold air makes the plume denser and longer. The plume runs on its own clock,
 * one tick every getTickDelay() ms, so saturate() can fill it at once as if it had been burning
 * for a while.
 */
public class Smoke extends RsBox {
	private static final long TICK_DELAY_MS = 50;
	/**
	 * One puff every 5 ticks.
	 */
	private static final long EMIT_DELAY_MS = 250;
	/**
	 * Drift along the wind, in unscaled pixels per second for each m/s of wind.
	 */
	private static final float WIND_DRIFT_FACTOR = 3;

	public float[] ctv = CtvUtil.createVector();

	public float startAlpha = 0;
	public float topAlpha = 0.5f;
	public long topAlphaPhaseMs = 1000;
	public long fadeAlphaPhaseMs = 3000;
	/**
	 * Alpha lost per second while fading.
	 */
	public float alphaSpeed = 0.2f;
	/**
	 * Scale gained per second.
	 */
	public float scaleSpeed = 0.1f;
	/**
	 * Random spread of a puff's speed, pixels per second.
	 */
	public float spreadRadius = 2;
	public Range startScaleRange = new Range(0.3f, 0.5f);
	/**
	 * Wind drift, pixels per second.
	 */
	public float windDx = 0;

	private Texture[] myTextures;
	private ArrayList<Puff> myPuffs = new ArrayList<Puff>();
	private Timer myTimer;
	private long myTimeMs = 0;
	private long myEmitMs = 0;
	private float myWindSpeed = 0;
	private boolean myIsStopping = false;

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			step();
			// Once play has stopped, the clock runs on until the last puff has finished, then
			// stops itself.
			if (!myIsContentPlay && !hasLivePuffs()) {
				myIsStopping = false;
				validateTimer();
			}
		}
	};

	public Smoke() {
		// A new plume is still; the owner turns it on, usually after saturate().
		myIsPlay = false;
		myTimer = new Timer(TICK_DELAY_MS);
		myTimer.onTick.add(tick);
	}

	@Override
	protected void doDisposeBox() {
		myTimer.onTick.remove(tick);
		myTimer.stop();
		clearPuffs();
	}

	@Override
	protected void doContentVisible(boolean value) {
		// Visibility decides whether a stopping plume keeps ticking.
		validateTimer();
	}

	@Override
	protected void doContentPlay(boolean value) {
		validateTimer();
	}

	public void setPuffTextures(Texture[] textures) {
		myTextures = textures;
	}

	public float getTickDelay() {
		return TICK_DELAY_MS;
	}

	public float getTicksPerSecond() {
		return 1000f / TICK_DELAY_MS;
	}

	public float getWindSpeed() {
		return myWindSpeed;
	}

	/**
	 * The wind that bends the plume now, m/s.
	 */
	public float getDynamicWindSpeed() {
		return myWindSpeed;
	}

	public void setWindSpeed(float value) {
		myWindSpeed = value;
		// For example, 5 m/s gives a drift of 15 px per second.
		windDx = value * WIND_DRIFT_FACTOR;
		notifyPuffs();
	}

	/**
	 * From 20 C down to -20 C the top alpha grows from 0.3 to 0.7, the full-alpha phase from 1.5 s
	 * to 6 s, and the fade slows from 0.4 to 0.15 alpha per second.
	 */
	public void setTemperature(float value) {
		// k runs from 0 at 20 C to 1 at -20 C. At 0 C, k is 0.5, giving top alpha 0.5, a 3750 ms
		// phase and 0.275 alpha per second.
		float k = (20 - Math.max(-20, Math.min(20, value))) / 40;
		topAlpha = 0.3f + 0.4f * k;
		fadeAlphaPhaseMs = 1500 + (long)(4500 * k);
		alphaSpeed = 0.4f - 0.25f * k;
		notifyPuffs();
	}

	public void ctvUpdated() {
		for (int i = 0, n = myPuffs.size(); i < n; i++) {
			Puff puff = myPuffs.get(i);
			if (!puff.finished) puff.updateLight();
		}
	}

	/**
	 * Runs the plume for one puff lifetime at once, so it stands complete.
	 */
	public void saturate() {
		// The full-alpha phase plus the time to fade topAlpha away. With the defaults this is 3000
		// + 0.5 / 0.2 * 1000 = 5500 ms, which makes 110 steps.
		float lifeMs = fadeAlphaPhaseMs + topAlpha / alphaSpeed * 1000;
		int steps = (int)(lifeMs / TICK_DELAY_MS);
		for (int i = 0; i < steps; i++) {
			// Always emits, whatever the play state; setPuffTextures() must come first, because
			// emitting a new puff reads the textures.
			step(true);
		}
	}

	public void clearPuffs() {
		for (int i = 0, n = myPuffs.size(); i < n; i++) {
			myPuffs.get(i).dispose();
		}
		myPuffs.clear();
		// With no puffs left, a stopping plume has nothing to wait for.
		myIsStopping = false;
		validateTimer();
	}

	public void smoothPlay() {
		myIsStopping = false;
		setPlay(true);
	}

	/**
	 * No more puffs are let out; the ones in the air rise and fade on.
	 */
	public void smoothStop() {
		myIsStopping = true;
		setPlay(false);
		validateTimer();
	}

	private void validateTimer() {
		// Runs while playing, or while stopping with the plume visible and puffs still in the air;
		// a hidden, stopping plume freezes.
		boolean run = myIsContentPlay || (myIsStopping && isContentVisible() && hasLivePuffs());
		myTimer.setPlay(run);
	}

	private void step() {
		// Timer ticks only let out puffs while the content plays.
		step(myIsContentPlay);
	}

	private void step(boolean emit) {
		myTimeMs += TICK_DELAY_MS;
		// Plume time, not wall time, paces the puffs; the first one comes out at 250 ms of plume
		// time.
		if (emit && myTimeMs - myEmitMs >= EMIT_DELAY_MS) {
			myEmitMs = myTimeMs;
			emitPuff();
		}
		for (int i = 0, n = myPuffs.size(); i < n; i++) {
			Puff puff = myPuffs.get(i);
			if (!puff.finished) puff.motionTick(myTimeMs);
		}
	}

	/**
	 * A finished puff is reused before a new one is made.
	 */
	private void emitPuff() {
		Puff puff = null;
		for (int i = 0, n = myPuffs.size(); i < n; i++) {
			// The list only shrinks in clearPuffs(), so finished puffs stay and wait to be reused.
			if (myPuffs.get(i).finished) {
				puff = myPuffs.get(i);
				break;
			}
		}
		if (puff == null) {
			Texture texture = myTextures[(int)(Math.random() * myTextures.length)];
			Sprite body = new Sprite(texture);
			// The pivot in the middle makes the puff grow about its centre.
			body.setPivotX(texture.getFrame().width / 2);
			body.setPivotY(texture.getFrame().height / 2);
			puff = new Puff(body, this);
			myPuffs.add(puff);
		}
		puff.finished = false;
		puff.start(myTimeMs);
	}

	private void notifyPuffs() {
		for (int i = 0, n = myPuffs.size(); i < n; i++) {
			Puff puff = myPuffs.get(i);
			if (!puff.finished) puff.onSmokeChange(myTimeMs);
		}
	}

	private boolean hasLivePuffs() {
		for (int i = 0, n = myPuffs.size(); i < n; i++) {
			if (!myPuffs.get(i).finished) return true;
		}
		return false;
	}
}
