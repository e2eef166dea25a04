/*
 * Coalesces repeated requests into one deferred call: invalidate marks the action invalid and
 * queues functionCall on the creating thread's Deferrer, functionCall marks it valid again before
 * running the function, and cancel or apply settle a pending call early.
 */
package rs.lib.thread;

import rs.lib.RsSystemContext;

public class DeferredAction {
	Runnable myFunction;
	String myName;
	Exception myDebugStackException;
	boolean myIsValid = true;
	Deferrer myDeferrer;
	private IThreadController myThreadController;
	Runnable functionCall = new Runnable(){
		@Override
		public void run() {
			myIsValid = true;
			myFunction.run();
			
		}
		
	};

	public DeferredAction(Runnable aFunction, String aName){
		myFunction = aFunction;
		myName = aName;
		myDebugStackException = new Exception();
		
		// Falls back to the main controller when the constructing thread has no registered
		// controller.
		myThreadController = RsThreadManager.getCurrentThreadController();
		if (myThreadController == null) myThreadController = RsSystemContext.geti().mainThreadController;
		myDeferrer = myThreadController.getDeferrer();
		
	}
	
	public void invalidate(){
		
		// runs on the controller's thread, queued if called from another thread
		Runnable r = new Runnable(){
			
			@Override
			public void run() {
				// Guard so a second invalidate before the deferred run does not queue the call
				// twice.
				if(myIsValid){
					myIsValid = false;
					myDeferrer.add(functionCall, myName);
				}				
			}
		};
		
		if(Thread.currentThread() == myThreadController.getThread()){
			r.run();
		}
		else
			myThreadController.queueEvent(r);
	}
	public void cancel(){
		if(!myIsValid){
			myIsValid = true;
			myDeferrer.cancel(functionCall);
		}
	}
	
	public void apply(){
		if(!myIsValid){
			cancel();
			functionCall.run();
		}
	}
	
	public boolean isValid(){
		return myIsValid;
	}
	
	
	
}
