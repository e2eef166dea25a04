package rs.lib.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * A sequence run the way the horse scripts run theirs: as the sub-script of a script that goes on
 * when the sequence ends, with timed children and children that end on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class SequenceScriptTest {

	private final ArrayList<String> myLog = new ArrayList<String>();

	@Before
	public void setUp() {
		new RsSystemContext(RuntimeEnvironment.getApplication());
	}

	/** Logs its start and waits for the test to finish it, like a step that ends with its clip. */
	private class Step extends Script {
		final String name;

		Step(String name) {
			this.name = name;
		}

		@Override
		protected void doStart() {
			myLog.add(name);
		}
	}

	/**
	 * The override only logs; the delay still ends after ms, as the idle(100) steps rely on.
	 */
	private DelayScript delay(final String name, long ms) {
		return new DelayScript(ms) {
			@Override
			protected void doStart() {
				myLog.add(name);
			}
		};
	}

	/** Runs the sequence as its sub-script and logs "done" when it ends, as HorseGrazeScript does. */
	private class Owner extends Script {
		final SequenceScript sequence;

		Owner(SequenceScript sequence) {
			this.sequence = sequence;
		}

		@Override
		protected void doStart() {
			runSubScript(sequence, new Script.Callback() {
				@Override
				public void onEvent(Script script) {
					myLog.add("done");
					finish();
				}
			});
		}
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due, which is where the delays'
	 * timers fire.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void runsItsChildrenInOrderAndFinishesOnce() {
		SequenceScript sequence = new SequenceScript();
		sequence.add(delay("a", 100));
		Step b = new Step("b");
		sequence.add(b);
		sequence.add(delay("c", 50));
		final int[] finishes = new int[1];
		sequence.onFinishSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				finishes[0]++;
			}
		});
		Owner owner = new Owner(sequence);
		owner.start();
		// start() runs the first child at once, with no idling.
		assertEquals("[a]", myLog.toString());

		// 99 ms is one short of a's 100 ms. The 100th ms ends a and starts b in the same idle.
		idle(99);
		assertEquals("[a]", myLog.toString());
		idle(1);
		assertEquals("[a, b]", myLog.toString());

		b.finish();
		// Finishing b starts c synchronously.
		assertEquals("[a, b, c]", myLog.toString());
		// c's 50 ms ends the sequence; its callback logs "done" and finishes the owner.
		idle(50);
		assertEquals("[a, b, c, done]", myLog.toString());
		assertFalse(sequence.isRunning());
		assertFalse(owner.isRunning());
		assertTrue(sequence.isComplete());

		// the delays' timers are stopped: nothing ticks or finishes again
		idle(1000);
		assertEquals("[a, b, c, done]", myLog.toString());
		assertEquals(1, finishes[0]);
	}

	@Test
	public void pausingHoldsTheRunningChild() {
		SequenceScript sequence = new SequenceScript();
		sequence.add(delay("a", 100));
		sequence.add(new Step("b"));
		sequence.start();

		// a has already started and logged; pausing holds its timer.
		sequence.setPlay(false);
		idle(1000);
		assertEquals("[a]", myLog.toString());

		sequence.setPlay(true);
		// 100 ms after resuming is enough to end a, while the 1000 ms spent paused did not end it.
		idle(100);
		assertEquals("[a, b]", myLog.toString());
	}

	@Test
	public void cancelStopsTheRunningChildAndSkipsTheRest() {
		SequenceScript sequence = new SequenceScript();
		DelayScript a = delay("a", 100);
		sequence.add(a);
		sequence.add(new Step("b"));
		Owner owner = new Owner(sequence);
		owner.start();

		// Cancelling the owner reaches its sub-script and, through it, the running child.
		owner.cancel();
		assertTrue(a.isCancelled());
		assertTrue(sequence.isCancelled());
		assertFalse(sequence.isRunning());
		idle(1000);
		// b never starts and the owner's callback is not told of a cancelled sub-script
		assertEquals("[a]", myLog.toString());
	}
}
