/*
 * Tests ObjectAnimator on a Moment's local time and AlphaSkin's alpha. The moment tests step time
 * with Robolectric's main looper clock. The skin test advances the system clock by hand and then
 * ticks a test GL thread controller. Each test builds an RsSystemContext first. An end listener
 * counts onAnimationEnd calls in a field, so the tests can check that the end fires exactly once,
 * whether the animation completes or is cancelled.
 */
package rs.lib.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import rs.lib.RsSystemContext;
import rs.lib.controls.AlphaSkin;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.TestGLThreadController;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;

/**
 * Property animations as the app runs them: the moment's local time animated on the main thread
 * (AppMomentController), and a pressed skin's alpha on the GL thread's ticks (AlphaSkin).
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectAnimatorTest {

	/**
	 * One hour in milliseconds; the targets are whole hours, so progress is easy to read.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * Starts at zero in every test, because JUnit makes a new instance for each test method.
	 */
	private int myEnds;

	private final AnimatorListenerAdapter myEndCounter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			myEnds++;
		}
	};

	@Before
	public void setUp() {
		// The instance is dropped; only the constructor has to run before each test.
		new RsSystemContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs whatever falls due, which is
	 * what steps the animator.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void momentLocalTimeMovesToTheTargetOverTheDuration() {
		Moment moment = new Moment(new Date());
		long from = moment.getLocalTimeMs();
		moment.setLocalTimeMs(from);
		long to = from + 6 * HOUR;

		ObjectAnimator animator = ObjectAnimator.ofFloat(moment, "localTimeMs");
		animator.setInterpolator(RsUtil.createDefaultInterpolator(RuntimeEnvironment.getApplication()));
		animator.addListener(myEndCounter);
		// Only the end value is given; the assertions below check that the run starts at from and
		// ends at to.
		animator.setLongValues(to);
		animator.setDuration(350);
		animator.start();
		assertTrue(animator.isRunning());
		// Starting alone does not move the property; the first change waits for looper time.
		assertEquals(from, moment.getLocalTimeMs());

		// At 175 ms, half of 350, the value must lie strictly between the ends; at 275 ms it has
		// moved on but not yet arrived.
		idle(175);
		long half = moment.getLocalTimeMs();
		assertTrue(half > from && half < to);
		idle(100);
		assertTrue(moment.getLocalTimeMs() > half && moment.getLocalTimeMs() < to);

		idle(100);
		// At 375 ms the 350 ms are over: the value sits exactly on the target, the animator has
		// stopped and the end ran once.
		assertEquals(to, moment.getLocalTimeMs());
		assertFalse(animator.isRunning());
		assertEquals(1, myEnds);
	}

	/**
	 * Advancing the clock before the tick makes each tick see exactly ms of elapsed time.
	 */
	private static void tickAfter(AbstractGLThreadController gl, long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		gl.tick();
	}

	@Test
	public void pressedSkinFadesOnTheGlThreadTicks() throws Exception {
		final TestGLThreadController gl = new TestGLThreadController();
		try {
			gl.call(new Callable<Object>() {
				@Override
				public Object call() {
					// Registers the thread running this callable as the controller's thread before
					// any skin is made.
					gl.setThread(Thread.currentThread());
					// as the theme's overlay skin
					AlphaSkin skin = new AlphaSkin();
					skin.setDefaultAlpha(0);
					skin.setPressedAlpha(0.17f);
					skin.setPressed(true);
					assertEquals(0, skin.getBody().getAlpha(), 0.0001f);

					// accelerate-decelerate is halfway at half the 250 ms
					tickAfter(gl, 125);
					assertEquals(0.085f, skin.getBody().getAlpha(), 0.0001f);
					tickAfter(gl, 125);
					assertEquals(0.17f, skin.getBody().getAlpha(), 0.0001f);

					// released, then pressed again halfway: it turns back from where it is
					skin.setPressed(false);
					tickAfter(gl, 125);
					// Released at 0.17, the alpha heads back to 0, and halfway through the 250 ms
					// it is 0.085.
					assertEquals(0.085f, skin.getBody().getAlpha(), 0.0001f);
					skin.setPressed(true);
					tickAfter(gl, 125);
					// Pressed again at 0.085, a new 250 ms run goes toward 0.17; after 125 ms it
					// reads 0.085 + 0.5 × 0.085 = 0.1275.
					assertEquals(0.1275f, skin.getBody().getAlpha(), 0.0001f);
					tickAfter(gl, 125);
					assertEquals(0.17f, skin.getBody().getAlpha(), 0.0001f);
					return null;
				}
			});
		} finally {
			// In finally, so the controller is disposed even when the call throws.
			gl.dispose();
		}
	}

	@Test
	public void cancelLeavesThePropertyWhereItIs() {
		Moment moment = new Moment(new Date());
		long from = moment.getLocalTimeMs();
		moment.setLocalTimeMs(from);
		ObjectAnimator animator = ObjectAnimator.ofFloat(moment, "localTimeMs");
		// With no interpolator the value is expected to move linearly.
		animator.setInterpolator(null);
		animator.addListener(myEndCounter);
		animator.setLongValues(from + 10 * HOUR);
		animator.setDuration(1000);
		animator.start();

		idle(500);
		animator.cancel();
		// Linear over 1000 ms, 500 ms puts the value near 5 of the 10 hours; the tolerance is HOUR
		// / 10, six minutes.
		assertEquals(from + 5 * HOUR, moment.getLocalTimeMs(), HOUR / 10);
		long at = moment.getLocalTimeMs();
		// A further second of looper time leaves a cancelled value where it stopped, and the
		// cancel still counted as one end.
		idle(1000);
		assertEquals(at, moment.getLocalTimeMs());
		assertEquals(1, myEnds);
	}
}
