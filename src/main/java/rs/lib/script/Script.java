/*
 * Base for chained, cancellable tasks: start() marks the script running and calls doStart(), and
 * the script ends through finish() or cancel(), which notify onFinishCallback and then
 * onFinishSignal. Subclasses override the do* hooks. A script runs at most one sub-script at a
 * time; the sub-script takes the parent's play state and is cancelled along with the parent.
 */
package rs.lib.script;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.Signal;

public class Script {
	protected Script mySubScript;
	Script.Callback mySubScriptOnFinish;
	private Script.Callback handleSubScriptOnFinish;
	public Script.Callback onFinishCallback;
	protected boolean myIsCancelled;
	public boolean myIsRunning;
	protected boolean myStarted;
	protected boolean myIsPlay;
	private float myUin;
	public Signal onFinishSignal;
	/**
	 * Source of myUin: each new script takes the next value, so the first gets 0 and the next gets
	 * 1.
	 */
	private static float ourCounter = 0f;

	protected void doStart() {
	}

	protected void doCancel() {
	}
	
	protected void doFinish() {
	}

	public Script() {
		handleSubScriptOnFinish = new SubScriptFinishCallback(this);
		myIsCancelled = false;
		myIsRunning = false;
		myStarted = false;
		myIsPlay = true;
		myUin = 0f;
		
		myUin = ourCounter++;
		onFinishSignal = new Signal();
	}

	public void start() {
		myStarted = true;
		myIsCancelled = false;
		myIsRunning = true;
		doStart();
	}

	public void cancel() {
		if(myIsCancelled)
			D.severe("Script.cancel(), already cancelled, this="+this);
		else if(!myStarted) {
			// A script that never started has nothing to stop, so listeners are told at once. Here
			// the signal carries null rather than a ScriptEvent, and myIsRunning stays false.
			if(onFinishCallback != null) {
				onFinishCallback.onEvent(this);
			}
			
			onFinishSignal.dispatch(null);
		}
		else if(myIsRunning) {
			myIsCancelled = true;
			if(mySubScript != null && mySubScript.isRunning()) {
				mySubScript.cancel();
			}
			// doCancel() may itself call finish(). The check below prevents a second finish, which
			// would only log a severe error.
			doCancel();
			if(myIsRunning)
				finish();
		}
	}
	
	public void finish() {
		if(!myIsRunning)
			D.severe("Script.finish(), unexpected call, the script is not running");
		else {
			// Cleared before the hooks and listeners run, so a finish() they trigger is rejected
			// instead of notifying twice.
			myIsRunning = false;
			setPlay(false);
			doFinish();
			
			if(onFinishCallback != null) {
				onFinishCallback.onEvent(this);
			}
			
			onFinishSignal.dispatch(new Script.ScriptEvent(this, EVENT_FINISH));
		}
	}
	
	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}
	
	public static final String EVENT_FINISH = "finish";
	
    public void setPlay(boolean p_value) {
        if(myIsPlay != p_value) {
			myIsPlay = p_value;
            if(mySubScript != null) {
            	mySubScript.setPlay(p_value);
            }
            doPlay(p_value);
        }
    }

    public boolean isPlay() {
        return myIsPlay;
    }

	protected void doPlay(boolean value) {
    }

	protected void runSubScript(Script script) {
		runSubScript(script, null);
	}
	
	protected void runSubScript(Script script, Script.Callback callback) {
		if(script == null)
			D.severe("Script.runSubScript(), script missing");
		else {
			// Only one sub-script runs at a time, so starting another cancels the current one
			// first.
			if(mySubScript != null) {
				mySubScript.cancel();
				mySubScript = null;
			}

			mySubScriptOnFinish = callback;
			mySubScript = script;
			mySubScript.onFinishCallback = handleSubScriptOnFinish;
			mySubScript.setPlay(isPlay());
			mySubScript.start();
		}
	}
	
	public boolean isStarted() {
		return myStarted;
	}
	
	public boolean isComplete() {
		return isStarted() && !isCancelled();
	}
	
	public float getUin() {
		return myUin;
	}

	/**
	 * Told when a script ends, by finishing or by being cancelled.
	 */
	public interface Callback {
		public void onEvent(Script script);
	}

	/**
	 * Sent by onFinishSignal; the finished script is the event's target.
	 */
	public static class ScriptEvent extends Event {
		public ScriptEvent(Script script, String type) {
			super(type);
			setTarget(script);
		}
	}
}
