/*
 * Adapts an Android Handler to IThreadController: queueing, delayed posts and removal go to the
 * handler, while tick does nothing and there is no tick signal, so getOnTickSignal returns null.
 */
package rs.lib.thread;

import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Signal;

/**
 * This is a simple wrapper of OS's device thread controller to unify programing interface
 */
public class MainThreadController implements IThreadController {
	
	private Handler myHandler;
	private Deferrer myDeferrer;

	public MainThreadController(Handler aHandler) {
		myHandler = aHandler;		
		// Registration keys on getThread, the main looper's thread, so it works before myDeferrer
		// is assigned.
		RsThreadManager.registerThreadController(this);
		
		myDeferrer = new Deferrer(this);
	}
	
	@Override
	public void dispose(){
		RsThreadManager.unregisterThreadController(this);
	}
	
	@Override
	public void queueEvent(Runnable arg0){
		myHandler.post(arg0);
	}

	@Override
	public void removeCallbacks(Runnable aCommand){
		myHandler.removeCallbacks(aCommand);
	}

	@Override
	public void postDelayed(Runnable aCommand, long aDelay){
		myHandler.postDelayed(aCommand, aDelay);
	}

	@Override
	public void tick() {
		
	}

	@Override
	public Signal getOnTickSignal() {
		return null;
	}

	@Override
	public Deferrer getDeferrer() {
		return myDeferrer;
	}
	
	@Override
	public Thread getThread(){
		// Taken from the main looper, not from the handler.
		return Looper.getMainLooper().getThread(); 
	}


}
