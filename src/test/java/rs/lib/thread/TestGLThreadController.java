package rs.lib.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the device's GL thread in tests (Robolectric's GLSurfaceView never runs one): a thread of
 * its own runs the queued events in order. Tests run their code there with call().
 */
public class TestGLThreadController extends AbstractGLThreadController {
	/**
	 * Unbounded and FIFO, so events run in the order they were queued.
	 */
	private final LinkedBlockingQueue myQueue = new LinkedBlockingQueue();
	private volatile Throwable myError;
	private Thread myLoopThread;

	public TestGLThreadController() {
		myLoopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends only on an interrupt while waiting in take(). Any other throwable
				// is kept, and the loop keeps serving events.
				while (true) {
					try {
						((Runnable)myQueue.take()).run();
					} catch (InterruptedException e) {
						return;
					} catch (Throwable e) {
						// Only the first error is kept; flush() rethrows it.
						if (myError == null) myError = e;
					}
				}
			}
		}, "GL");
		// A daemon, so a controller that was never disposed cannot keep the JVM running.
		myLoopThread.setDaemon(true);
		myLoopThread.start();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The interrupt ends the loop at its next take().
		myLoopThread.interrupt();
	}

	@Override
	public void queueEvent(Runnable r) {
		myQueue.add(r);
	}

	/**
	 * Runs c on the GL thread, then the events queued meanwhile, and returns c's result.
	 */
	public <T> T call(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		queueEvent(task);
		// Fails after 5 s. An exception from c comes out of get() wrapped, and is never stored in
		// myError.
		T result = task.get(5, TimeUnit.SECONDS);
		flush();
		return result;
	}

	/**
	 * Waits until the queue is empty, and rethrows the first error of a queued event.
	 */
	public void flush() throws Exception {
		// The marker goes in after everything queued so far, so once it has run, all of those have
		// run. The loop repeats if those events queued more.
		do {
			FutureTask<Object> marker = new FutureTask<Object>(new Runnable() {
				@Override
				public void run() {
				}
			}, null);
			queueEvent(marker);
			marker.get(5, TimeUnit.SECONDS);
		} while (!myQueue.isEmpty());
		// myError is never cleared, so every later flush() throws again.
		if (myError != null) throw new RuntimeException(myError);
	}
}
