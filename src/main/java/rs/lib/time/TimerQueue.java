/*
 * Runs runnables at scheduled wall-clock times using one Timer. insertEvent keeps the list sorted
 * by due time in ms, and the timer's delay is set to the time left until the head. On each tick
 * the head is removed and run, and the delay is recomputed. The timer runs only while play is on
 * and the list is not empty, and after inserting, apply must be called to start the timer or
 * re-aim it.
 */
package rs.lib.time;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

public class TimerQueue {

    /**
     * Assumes the list is not empty, which holds because the timer runs only while it has entries.
     */
    private EventListener tick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Action action = (Action)myQueue.remove(0);
            action.runnable.run();
            updateNextTick();
        }
    };

	private boolean myIsPlay;
	private Timer myTimer;

	/**
	 * Raw list of Action sorted by ms ascending; actions with equal times keep their insertion
	 * order.
	 */
	ArrayList myQueue;

	public TimerQueue() {
		myTimer = new Timer(1000);
		myQueue = new ArrayList();
	}
	
	/**
	 * Stops the timer; the object can't be used afterwards because its timer and list are cleared.
	 */
	public void dispose() {
		setPlay(false);
		myTimer = null;
		myQueue = null;
	}
	
	/**
	 * Re-aims a running timer, since an insert may have put a sooner action at the head, then
	 * starts or stops it to match the play flag and the list.
	 */
	public void apply() {
		if(myTimer.isRunning() && myQueue.size() != 0 && myIsPlay) {
			updateNextTick();
		}
		updateTimer();
	}
	
	public void setPlay(boolean value) {
		if(myIsPlay == value) return;
		myIsPlay = value;
		updateTimer();
	}

    /**
     * Subscribes tick only while the timer should run, and does nothing when the running state
     * already matches.
     */
    private void updateTimer() {
        boolean play = myIsPlay && myQueue.size() != 0;
        if(myTimer.isRunning() == play) return;
        if(play) {
            myTimer.onTick.add(tick);
            updateNextTick();
        } else {
            myTimer.onTick.remove(tick);
        }
        myTimer.setPlay(play);
    }

	/**
	 * Overdue actions get a zero delay, so they run on the next tick.
	 */
	final void updateNextTick() {
		myTimer.stop();
		if(myQueue.size() == 0) return;
		Action action = (Action)myQueue.get(0);
		long now = System.currentTimeMillis();
		long tick = action.ms;
		long delta = tick - now;
		if(delta < 0) delta = 0;
		myTimer.setDelay(delta);
		myTimer.start();
	}

	public void reset() {
		myQueue = new ArrayList();
		updateTimer();
	}

	/**
	 * Doesn't start or re-aim the timer by itself, so apply must be called afterwards. For
	 * example, with actions due at 100 and 200, one due at 150 goes to index 1, and one due at 200
	 * goes after the existing 200.
	 */
	public Object insertEvent (Runnable runnable , long delay) {
		long now = System.currentTimeMillis();
		long tick = now + delay;
		Action action = new Action(runnable, tick);
		int i, n = myQueue.size();
		for(i = 0; i < n; i++) {
			Action action1 = (Action)myQueue.get(i);
			long ms1 = action1.ms;
			if(action.ms < ms1) break; // ok, it's time to insert before that
		}
		myQueue.add(i, action);
		return action;
	}
	
	static class Action {
		public Runnable runnable;
		public long ms;
		
		public Action(Runnable runnable, long time) {
			this.runnable = runnable;
			this.ms = time;
		}
	}
}
