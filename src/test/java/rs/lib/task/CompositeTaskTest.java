/*
 * Drives a CompositeTask whose ManualTask children the test finishes, fails or cancels by hand,
 * and checks the composite's finished, success, error and cancelled states. createComposite
 * registers a listener that counts finish signals into myFinishCount, so each test can assert that
 * the composite signals finish exactly once.
 */
package rs.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

public class CompositeTaskTest {

	/**
	 * JUnit creates a new test instance for each test method, so this count starts at zero in
	 * every test.
	 */
	private int myFinishCount;

	private CompositeTask createComposite(Task... children) {
		CompositeTask composite = new CompositeTask();
		for (Task child : children) {
			composite.add(child);
		}
		composite.onFinishSignal.add(new EventListener() {
			public void onEvent(Event e) {
				myFinishCount++;
			}
		});
		return composite;
	}

	@Test
	public void finishesOnceAfterAllItsChildren() {
		ManualTask a = new ManualTask();
		ManualTask b = new ManualTask();
		CompositeTask composite = createComposite(a, b);
		composite.start();
		assertTrue(a.isRunning() && b.isRunning());

		b.done();
		// b ends first, so this shows that the composite waits for every child whatever order they
		// end in.
		assertFalse(composite.isFinished());
		a.done();
		assertTrue(composite.isFinished());
		assertTrue(composite.isSuccess());
		assertEquals(1, myFinishCount);
	}

	@Test
	public void reportsTheErrorOfAChild() {
		ManualTask a = new ManualTask();
		ManualTask b = new ManualTask();
		CompositeTask composite = createComposite(a, b);
		composite.start();

		Exception error = new Exception("no network");
		a.errorFinish(error);
		// The error from a must still come back from getError after b later finishes normally.
		b.done();
		assertTrue(composite.isFinished());
		assertFalse(composite.isSuccess());
		assertSame(error, composite.getError());
		assertEquals(1, myFinishCount);
	}

	@Test
	public void cancelReachesTheChildren() {
		ManualTask a = new ManualTask();
		CompositeTask composite = createComposite(a);
		composite.start();
		composite.cancel();
		// The cancel must reach the child and also leave the composite both cancelled and
		// finished.
		assertTrue(a.isCancelled());
		assertTrue(composite.isCancelled());
		assertTrue(composite.isFinished());
		// a late done() of the cancelled child changes nothing
		a.done();
		assertEquals(1, myFinishCount);
	}
}
