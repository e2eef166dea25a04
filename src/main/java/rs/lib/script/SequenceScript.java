package rs.lib.script;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Runs the added scripts one after another and finishes once, after the last one ends. Each
 * child keeps its own onFinishCallback; the sequence follows it through its onFinishSignal.
 * Cancelling the sequence cancels the running child and skips the rest.
 */
public class SequenceScript extends Script {
	private ArrayList myScripts = new ArrayList();
	private int myIndex = 0;

	private EventListener onChildFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			mySubScript.onFinishSignal.remove(this);
			mySubScript = null;
			// After a cancel the remaining scripts never start.
			if (!myIsRunning || myIsCancelled) return;
			runNext();
		}
	};

	public void add(Script script) {
		myScripts.add(script);
	}

	public int getLength() {
		return myScripts.size();
	}

	@Override
	protected void doStart() {
		myIndex = 0;
		runNext();
	}

	private void runNext() {
		// An empty sequence finishes inside doStart().
		if (myIndex == myScripts.size()) {
			finish();
			return;
		}
		Script child = (Script)myScripts.get(myIndex++);
		// As the sub-script it gets play changes and the cancel of this sequence from Script.
		mySubScript = child;
		// The listener is added before start(), so a child that finishes inside start() still
		// moves the sequence on.
		child.onFinishSignal.add(onChildFinish);
		// Each child starts with the sequence's current play state.
		child.setPlay(isPlay());
		child.start();
	}
}
