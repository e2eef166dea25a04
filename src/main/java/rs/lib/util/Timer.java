/*
 * Repeating timer that posts a runnable through the thread controller current at construction and
 * dispatches onTick each time it runs. Each run reposts itself before dispatching, then counts the
 * tick. It stops once the count reaches a nonzero repeat count, while a repeat count of 0 keeps it
 * running until stop().
 */
package rs.lib.util;

import rs.lib.D;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

public class Timer {

	static private int ourCounter = 0;
	
	/**
	 * Sequential number taken from the static counter, one per constructed timer.
	 */
	public int uin = 0;
    public Signal onTick = new Signal();

    int myRepeatCount = 0;
    boolean myIsRunning = false;
    long myDelay;
    int myCurrentCount;

    private long myStartMs = 0;    

    public Timer(long delay) {
    	this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
    	uin = ourCounter;
    	ourCounter++;
    	
    	// Captured once, so every post and removal goes through the controller of the thread that
    	// created the timer.
    	myThreadController = RsThreadManager.getCurrentThreadController();
    	if (delay > Long.MAX_VALUE) {
    		D.severe("Timer(), delay is too big, value=" + delay + ", shrinked");
    		delay = Long.MAX_VALUE;
    	}
        myIsRunning = false;
        myDelay = delay;
        myRepeatCount = repeatCount;
    }
    
    public void start() {

		if (!myIsRunning) {
			// With a repeat count of 0 the count is not reset here; stop() is what zeroes it.
			if (myRepeatCount != 0) {
				myCurrentCount = 0;
			}
			myIsRunning = true;
			
			myStartMs = System.currentTimeMillis();
			myThreadController.postDelayed(timerRunnable, myDelay);
			
		}
    }

    public void stop() {
    	if (myIsRunning) {
    		myIsRunning = false;
    		myThreadController.removeCallbacks(timerRunnable);
    		myCurrentCount = 0;
    	}
    }
    
    public void reset() {
    	stop();
    }

    public void setPlay(boolean p) {
		if (myIsRunning != p) {
			if (p) {
				start();
			} else {
				stop();
			}
		}
    }

    public void setDelay(long d) {
    	if (myDelay != d) {
    		if (d > Long.MAX_VALUE) {
    			D.severe("Timer.setDelay(), delay is too big, value=" + d + ", shrinked");
    			d = Long.MAX_VALUE;
    		}
			// A running timer is restarted, so the new delay counts from now and the tick count
			// starts again.
			if (myIsRunning) {
				stop();
				myDelay = d;
				start();
			} else {
				myDelay = d;
			}
    	}
    }

    public long getDelay() {
        return myDelay;
    }

    public void setRepeatCount(int value) {
    	myRepeatCount = value;
    }

    public int getRepeatCount() {
    	return myRepeatCount;
    }

    public int getCurrentCount() {
        return myCurrentCount;
    }

    public boolean isRunning() {
    	return myIsRunning;
    }

    public long getElapsedMs() {
    	return System.currentTimeMillis() - myStartMs;
    }

    public long getStartMs() {
    	return myStartMs;
    }

    Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (myIsRunning) {
				// Reposted before dispatch, so a listener that calls stop() removes this very
				// post.
				myThreadController.postDelayed(this, myDelay);
				int inst_counter = myCurrentCount;
				onTick.dispatch(new rs.lib.event.TimerEvent(Timer.this));
				// Advances only if the listener left the count as it was, so a count changed
				// during dispatch is kept. With repeat count 3, ticks come at delay, 2×delay and
				// 3×delay, and the third stops the timer.
				if (inst_counter == myCurrentCount) {
					myCurrentCount++;
				}
				if (myRepeatCount != 0 && getCurrentCount() >= myRepeatCount) {
					stop();
				}
			}
		}
	};

	IThreadController myThreadController;

}
