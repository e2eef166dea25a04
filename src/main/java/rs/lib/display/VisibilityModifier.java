package rs.lib.display;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

/**
 * Fades a display object's alpha from fromAlpha to toAlpha over FADE_MS, updated every
 * intervalMs.
 */
public class VisibilityModifier {
	/**
	 * The fade always takes this long; intervalMs only sets how often the alpha is updated.
	 */
	private static final long FADE_MS = 2000;

	private final RsDisplayObject myTarget;
	private final float myFromAlpha;
	private final float myToAlpha;
	private final Timer myTimer;
	private long myStartMs;

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};

	public VisibilityModifier(RsDisplayObject target, long intervalMs, float fromAlpha, float toAlpha) {
		myTarget = target;
		myFromAlpha = fromAlpha;
		myToAlpha = toAlpha;
		myTimer = new Timer(intervalMs);
		myTimer.onTick.add(tick);
	}

	/**
	 * The alpha jumps to fromAlpha at once, before the first tick.
	 */
	void start() {
		myStartMs = System.currentTimeMillis();
		myTarget.setAlpha(myFromAlpha);
		myTimer.start();
	}

	private void update() {
		// For example, halfway through a fade from 0 to 0.5 the alpha is 0.25.
		float k = Math.min(1, (System.currentTimeMillis() - myStartMs) / (float)FADE_MS);
		myTarget.setAlpha(myFromAlpha + (myToAlpha - myFromAlpha) * k);
		// On the last step the modifier unhooks itself and leaves the target's list.
		if (k >= 1) {
			myTimer.stop();
			myTimer.onTick.remove(tick);
			myTarget.myVisibilityModifiers.remove(this);
		}
	}
}
