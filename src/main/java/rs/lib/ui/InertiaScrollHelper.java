package rs.lib.ui;

import android.os.SystemClock;
import android.view.MotionEvent;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

/**
 * Tracks a drag's x positions and, after release, keeps the motion going: onStep is dispatched
 * about 60 times a second with the distance to move, while the speed decays until it is too low.
 * isRunning() is already false in the last step.
 */
public class InertiaScrollHelper {
	/**
	 * Only the drag samples of this last period count for the release speed.
	 */
	private static final long VELOCITY_WINDOW_MS = 100;
	/**
	 * Speed kept per ms, e.g. after 100 ms about 61% is left.
	 */
	private static final double DECAY_PER_MS = 0.995;
	/**
	 * Slower than this, in px per ms, the motion stops.
	 */
	private static final float MIN_VX = 0.02f;
	/**
	 * Caps the samples of a long drag; beyond it the oldest are shifted out.
	 */
	private static final int MAX_SAMPLES = 20;

	public Signal onStep = new Signal();

	private final float[] mySampleX = new float[MAX_SAMPLES];
	private final long[] mySampleMs = new long[MAX_SAMPLES];
	private int mySampleCount = 0;

	private float myVx = 0;
	private long myLastTickMs;
	/**
	 * 16 ms, since the cast drops the fraction of 16.67.
	 */
	private Timer myTimer = new Timer((long)(1000.0f / 60));

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			tick();
		}
	};

	public InertiaScrollHelper() {
		myTimer.onTick.add(tick);
	}

	public void dispose() {
		myTimer.onTick.remove(tick);
		myTimer.stop();
	}

	public void touchBegin(MotionEvent e) {
		mySampleCount = 0;
		// A new touch starts an empty list, so samples of the previous drag never count.
		addSample(e.getX(), e.getEventTime());
	}

	public void touchDrag(MotionEvent e) {
		addSample(e.getX(), e.getEventTime());
	}

	/**
	 * Release speed in px per ms, from the drag samples of the last VELOCITY_WINDOW_MS; 0 when the
	 * finger rested longer than that before the release.
	 */
	public float findSwipeVx() {
		if (mySampleCount < 2) return 0;
		int last = mySampleCount - 1;
		long lastMs = mySampleMs[last];
		// MotionEvent times share the uptimeMillis() clock; a finger held still past the window
		// gives no inertia.
		if (SystemClock.uptimeMillis() - lastMs > VELOCITY_WINDOW_MS) return 0;
		int first = last;
		// Walks back to the oldest sample still within the window of the last one.
		while (first > 0 && lastMs - mySampleMs[first - 1] <= VELOCITY_WINDOW_MS) {
			first--;
		}
		long dt = lastMs - mySampleMs[first];
		// Samples with the same time give no speed instead of dividing by zero.
		if (dt == 0) return 0;
		// E.g. from x=100 to x=160 in 30 ms gives 2 px per ms.
		return (mySampleX[last] - mySampleX[first]) / dt;
	}

	/**
	 * Starts the inertia motion with the release speed; nothing happens when it is too slow.
	 */
	public void start() {
		myVx = findSwipeVx();
		if (Math.abs(myVx) < MIN_VX) return;
		// Ticks use the wall clock, separate from the uptime clock of the samples.
		myLastTickMs = System.currentTimeMillis();
		myTimer.start();
	}

	public void stop() {
		myTimer.stop();
	}

	public boolean isRunning() {
		return myTimer.isRunning();
	}

	private void tick() {
		long now = System.currentTimeMillis();
		long dt = now - myLastTickMs;
		myLastTickMs = now;
		// Moved at the speed the step began with, before the decay below.
		float driveX = myVx * dt;
		// A 16 ms step keeps 0.995^16, about 92% of the speed.
		myVx *= (float)Math.pow(DECAY_PER_MS, dt);
		// Stopped before the dispatch, so listeners see isRunning() false in the last step.
		if (Math.abs(myVx) < MIN_VX) myTimer.stop();
		onStep.dispatch(new InertiaScrollHelperEvent("step", driveX));
	}

	private void addSample(float x, long ms) {
		// Full: the oldest sample is dropped.
		if (mySampleCount == MAX_SAMPLES) {
			System.arraycopy(mySampleX, 1, mySampleX, 0, MAX_SAMPLES - 1);
			System.arraycopy(mySampleMs, 1, mySampleMs, 0, MAX_SAMPLES - 1);
			mySampleCount--;
		}
		mySampleX[mySampleCount] = x;
		mySampleMs[mySampleCount] = ms;
		mySampleCount++;
	}
}
