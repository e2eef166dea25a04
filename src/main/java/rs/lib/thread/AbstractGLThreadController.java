package rs.lib.thread;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.event.Signal;

public abstract class AbstractGLThreadController implements IThreadController{
	Thread myThread;
	private Signal myOnTickSignal = new Signal();
	protected Deferrer myDeferrer = new Deferrer(this);
	protected ArrayList myEventRunnableQueue = new ArrayList();
	protected ArrayList myEventTimeQueue = new ArrayList();

	
	public AbstractGLThreadController() {
		
	}
	          
	public void dispose(){
		RsThreadManager.unregisterThreadController(this);
	}
	
	///////////////////////////
	// commands
	///////////////////////////
	
	@Override
	public void postDelayed(Runnable aRunnable, long aDelay){
		// Only the owning thread may touch the two queues, so they need no locking; any other
		// thread gets an exception.
		if(Thread.currentThread() != myThread)
			throw new RuntimeException("Bad thread, thread="+Thread.currentThread());
		
		long time = System.currentTimeMillis() + aDelay;
		
		// find the place 
		int i = -1;
		int n = myEventTimeQueue.size();
		// The queues stay sorted by due time. A new alarm goes before the first strictly later
		// one, so alarms with equal times run in posting order.
		for(int j = 0;j<n;j++){
			long t = (Long) myEventTimeQueue.get(j);
			if(time < t){
				i = j;
				break;
			}
		}
		if(i == -1) i = n;
		
		// add a new alarm
		myEventRunnableQueue.add(i,aRunnable);
		myEventTimeQueue.add(i, time);
	}
	
	public void removeCallbacks(Runnable aRunnable){
		if(Thread.currentThread() != myThread)
			throw new RuntimeException("Bad thread, thread="+Thread.currentThread());
		
		// Removes every queued copy of the same runnable. The cap of 1000 only bounds the loop;
		// the warning fires when 1000 removals happened, even if no copies are left.
		int infinitePrevention=0;
		for(;infinitePrevention<1000;infinitePrevention++){
			// check if same alarm already exists
			int i = myEventRunnableQueue.indexOf(aRunnable);
			if( i == -1) return;
			
			// remove same alarm
			myEventRunnableQueue.remove(i);
			myEventTimeQueue.remove(i);
		}
		if(infinitePrevention == 1000)
			D.severe("removeCallbacks(), semms like an infinite loop");
	}
	
	public void tick(){

		if(Thread.currentThread() != myThread)
			throw new RuntimeException("Bad thread, thread="+Thread.currentThread());
		
		// The head is removed before it runs. Only alarms already due when the tick starts run,
		// so a runnable that posts itself again with zero delay runs in a later tick.
		long now = System.currentTimeMillis();
		int due = 0;
		while(due < myEventTimeQueue.size() && (Long)myEventTimeQueue.get(due) <= now) due++;
		while( 
				due-- > 0 &&
				myEventTimeQueue.size() != 0 &&
				(Long)myEventTimeQueue.get(0) <= now
				){
			myEventTimeQueue.remove(0);
			Runnable r = (Runnable) myEventRunnableQueue.remove(0);
			r.run();
		}
		
		// The tick signal is dispatched after all due alarms have run.
		myOnTickSignal.dispatch(null);
		
	}

	
	@Override
	public Thread getThread(){
		return myThread;
	}
	
	/*
	 * myThread is null after construction,
	 * the owning thread sets it once via this method
	 */
	public void setThread(Thread thread){

		// The thread can be set only once. Registration needs a non-null thread, so it happens
		// here and not in the constructor.
		if(myThread != null)
			throw new RuntimeException("GLSurfaceViewThreadController.setThread(), thread is already set");
				
		myThread = thread;
		RsThreadManager.registerThreadController(this);
	}

	public Deferrer getDeferrer(){
		return myDeferrer;
	}
	
	public Signal getOnTickSignal(){
		return myOnTickSignal;
	}
}
