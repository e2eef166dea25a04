package rs.lib.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rs.lib.D;

/*
 * This class allows you to "defer" the ticker events,
 * and then ALL of them at once run without waiting etc
 */
public class Deferrer{
	
	private IThreadController myThreadController;

	private Runnable myApplyRunnable = new Runnable(){
		@Override 
		public void run(){
			validate();
		}
	};
	
	/*
	 * This queue is used when applying scheduled runnables (validating)
	 * If somebody adds new deferred runnables during validation
	 * they are added to the new queue
	 */
	private List myQueue = new ArrayList();
	/**
	 * Holds the batch currently running, so cancel() can skip entries that have not run yet in
	 * that batch.
	 */
	private List myRunningQueue = new ArrayList();
	private boolean myIsValidating = false;
	
	/**
	 * At most one apply runnable is queued at a time; adds during validation are picked up by the
	 * validate loop itself.
	 */
	boolean myIsApplyPending = false;
	
	public Deferrer(IThreadController aThreadController){
		myThreadController = aThreadController;
	}
	
	public void add(Runnable aRunnable, String aName){
		if(myThreadController.getThread() != Thread.currentThread())
			D.severe("Deferrer.add() wrong thread="+Thread.currentThread()+", my="+myThreadController.getThread());
			
		DeferredRunnable instance = new DeferredRunnable(aRunnable, aName);
		myQueue.add(instance);
		if(! (myIsApplyPending || myIsValidating)){
			myIsApplyPending = true;
			myThreadController.queueEvent(myApplyRunnable);
		}
		
	}
	
	public void cancel(Runnable aRunnable){
		if(myThreadController.getThread() != Thread.currentThread())
			D.severe("Deferrer.cancel() wrong thread="+Thread.currentThread()+", my="+myThreadController.getThread());
		
		// find the running runnable and
		// mark it so its run() is not executed
		Iterator iter = myRunningQueue.iterator();
		while(iter.hasNext()){
			DeferredRunnable i = (DeferredRunnable) iter.next();
			// Matches by identity, and only the first match is marked.
			if(aRunnable == i.getRunnable()){
				i.setSkip(true);
				break;
			}			
		}
		
		// TODO opt: reusable HashMap if lots of items there
		int index = -1;
		for(int i=0;i<myQueue.size();i++){
			DeferredRunnable tmp = (DeferredRunnable) myQueue.get(i);
			if(aRunnable == tmp.getRunnable()){
				index = i;
				break;
			}
		}

		// Only the first matching queued entry is removed; other copies of the same runnable stay
		// queued.
		if(index != -1) myQueue.remove(index);
		
	}
	
	/**
	 * Unlike add(), this queues the apply runnable without checking the pending flag, so validate
	 * may run more than once.
	 */
	public void apply(){
		myThreadController.queueEvent(myApplyRunnable);
	}
	
	/**
	 * Run all jobs from the queue
	 */
	final void validate(){
		// Runnables that add new deferred work are drained in later passes of this loop. A chain
		// longer than about 120 passes is cut short and reported.
		myIsApplyPending = false;
		myIsValidating = true;
		
		int i = 0;
		while(true){
			if(myQueue.size() == 0) break;
			
			i++;
			// run and remove ALL deferred functions
			processQueue();
			
			if(i > 120) break;
		}
		myIsValidating = false;
		
		// The flag is already false here, so adds made during this last pass queue a new apply.
		if( myQueue.size() != 0){
			D.severe("Deferrer.apply(), myQueue is not empty in the end, myQueue.length="+myQueue.size());
			processQueue();
			D.p("after fix, myQueue.length="+myQueue.size());
		}
		
		if( i > 120 )
			D.severe("Deferrer.apply(), too many steps, program is unstable, n="+i);
		else if(i > 5)
			D.severe("Deferrer.apply(), many steps, be careful, n="+i);
	    
		
		 
	}
	
	private void processQueue(){
		// The queue is swapped before running, so adds made while running go to the next pass.
		List aQueue = myQueue;
		myQueue = new ArrayList();
		myRunningQueue = aQueue;
		Iterator iter = aQueue.iterator();
		while(iter.hasNext()){
			DeferredRunnable i = (DeferredRunnable) iter.next();
			if( ! i.isSkip())
				i.getRunnable().run();
		}
		myRunningQueue = new ArrayList();
		
	}

	
	public boolean isRenderSession(){
		if(myThreadController.getThread() != Thread.currentThread()) D.severe("Deferrer.isRenderSession() wrong thread, my="+myThreadController.getThread()+", current="+Thread.currentThread());
		
		return myIsValidating;
	}

	public void invokeLater(Runnable aRunnable){
		myThreadController.queueEvent(aRunnable);
	}
}
