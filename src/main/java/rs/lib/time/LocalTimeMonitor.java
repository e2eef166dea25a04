package rs.lib.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

/*
 * Tracks which of the local time events (by real hour) is current
 */
public class LocalTimeMonitor {

	private ArrayList myEvents;
	private Moment myMoment;
	public Signal onEvent;
	private int myEventIndex = -1;
	private Timer myTimer;
	private int myIndex = 0;
	private String myName;
	
	private EventListener onMomentChange = new EventListener(){

		@Override
		public void onEvent(Event aEvent) {
			validateEvent();
		}
		
	};

	private EventListener tick = new EventListener(){

		@Override
		public void onEvent(Event aEvent) {
			validateEvent();
			
		}
		
	};

	public LocalTimeMonitor() {
		this(null);
	}
	
	public LocalTimeMonitor(Moment aMoment){
		if(aMoment != null){
			myMoment = aMoment;
			myMoment.onChange.add(onMomentChange);
		}
		// Ticks every second until updateTimer sets the delay to the next event.
		myTimer = new Timer(1000L);
		myTimer.onTick.add(tick);

		
		myEvents = new ArrayList();
		
		// use default behaviour
		updateTimer();
		
		onEvent = new Signal();
		
	}
	
	public void dispose(){

		myTimer.stop();
		myTimer.onTick.remove(tick);
		
		if(myMoment != null)
			myMoment.onChange.remove(onMomentChange);
	}
	
	final void validateEvent(){
		// no moment no work
		if(myMoment == null) return;

		// => no events no work
		if(myEvents.size() == 0) return;

		int evi = findCurrentEventIndex();
		if(myEventIndex != evi){
			myEventIndex = evi;
			
			// dispatch a copy of the current event
			LocalTimeMonitorEvent ite = (LocalTimeMonitorEvent) myEvents.get(evi);
			// A copy is sent, so listeners cannot change the stored event.
			LocalTimeMonitorEvent event = new LocalTimeMonitorEvent(ite.realHour, ite.state);
			
			
			onEvent.dispatch(event);
		}
		
		// in live mode the timer is rescheduled for the next event
		// see #updateTimer for more comments
		if(myMoment.isLive()) updateTimer();
		
	}
	
	/*
	 * Finds the last event whose realHour is not later than the moment's local real hour,
	 * starting the search from the previously found index
	 */
	private int findCurrentEventIndex(){
		// Starts from the index found last time, so small forward steps cost only a few
		// comparisons.
		float realHour = myMoment.getLocalRealHour();
		int n = myEvents.size();
		
		// we assume we don't have large time jumps
		int maxCheckCount = 1000;
		
		// go down while the event is later than realHour
		while(!(realHour >= ((LocalTimeMonitorEvent)myEvents.get(myIndex)).realHour)){
			// before the first event -> the last event is active
			if(myIndex == 0) return n-1;
			
			myIndex--;
			maxCheckCount--;
			if(maxCheckCount == 0){
				// error: infinite loop
				D.severe("Infinite loop in LocalTimeMonitor");
				return 0;
			}
		}
		// here realHour >= myEvents[myIndex].realHour
		
		// lets go now UP to the last event that is not later than realHour
		do{
			if(myIndex == n-1) return myIndex;
			myIndex++;
			
			if(realHour < ((LocalTimeMonitorEvent)myEvents.get(myIndex)).realHour){
				myIndex--;
				return myIndex;
			}
		}while(--maxCheckCount != 0);

		D.severe("Infinite loop in LocalTimeMonitor");
		return 0;
	}
	
	public void setEvents(ArrayList aEvents){
		sort(aEvents);
		
		myEvents = aEvents;
		myIndex = 0;
		
		// update the current event if we got a moment
		if(myMoment != null) validateEvent();
	}
	
	/*
	 * Sort ascending by real hour
	 * 
	 * TODO So far for the simple transition case
	 * i.e. 1 day and 1 night per day
	 * Later if needed to implement non-trivial transition cases
	 * the comparator should consider also the hash-position of the events
	 */
	public static void sort(ArrayList aEvents){
		Collections.sort(aEvents, new Comparator(){

			@Override
			public int compare(Object arg0, Object arg1) {
				float k0,k1;

				k0 = ((LocalTimeMonitorEvent)arg0).realHour;
				k1 = ((LocalTimeMonitorEvent)arg1).realHour;
								
				// When hours are equal, a TRANSITION sorts after a non-transition event. A
				// non-transition compared after a TRANSITION gets 0, so the order stays as given.
				if(k0 > k1) return 1;
				if(k0 < k1) return -1;

				// for the same key, transition should have an index that is >
				if( 
						((LocalTimeMonitorEvent)arg0).state == LocalTimeMonitorEvent.TRANSITION &&
						((LocalTimeMonitorEvent)arg1).state != LocalTimeMonitorEvent.TRANSITION) return 1;
				
				// DAY and NIGHT don't matter (they are sorted by stable sort routines)
				
				return 0;
			}
			
		});
	}
	
	public void setMoment(Moment aMoment){
		if(aMoment == null){
			D.severe("LocalTimeMonitor.setMoment(), moment is undefined");
			return;
		}
		
		// unregister current moment if any
		if(aMoment != myMoment){
			if(myMoment != null) myMoment.onChange.remove(onMomentChange);
			
			myMoment = aMoment;
			myMoment.onChange.add(onMomentChange);				
			
			validateEvent();
			updateTimer();
		}
	}

	/*
	 * Adjust timer so it will:
	 *
	 * In live mode:
	 * - start/continue in live mode
	 * - keep ticking at times that the night/day status changes
	 * 
	 * 
	 * In virtual mode (dateTime changes in virtual move)
	 * - stop ticking
	 * 
	 */
	final void updateTimer(){
		boolean isActive = true;
		// The timer runs only for a live moment that has events. Virtual time changes come in
		// through onChange instead.
		if(myMoment == null || !myMoment.isLive() || myEvents.size() == 0)
			isActive = false;
		
		if(!isActive)
			myTimer.stop();
		else{
			long ld = computeLiveTimerDelay();
			myTimer.setDelay(ld);
			myTimer.start();
			
		}
	}
	
	/*
	 * Moment must be LIVE
	 */
	private long computeLiveTimerDelay(){
		float realHour = myMoment.getLocalRealHour();

		// what is the current active event that we want to know
		int index = myEventIndex;
		
		// find the next event
		index = (index+1) % myEvents.size();
		float periodHours = ((LocalTimeMonitorEvent)myEvents.get(index)).realHour - realHour;
		// if the next event is on the next day, wrap around
		if(periodHours < 0)	periodHours += 24;
		
		// delay in milliseconds = (millisecondsInHour * periodHours)
		long delay = (long) (periodHours * 60 * 60 * 1000);
		if(delay < 0){
			D.severe("LocalTimeMonitor.scheduleLiveTick, delay < 0, set to 1 second, name="+myName);
			
			delay = 0;
		}

		
		return delay;
		
	}

	public LocalTimeMonitorEvent getEvent() {
		// Returns null for index -1 or an index past the end of the list.
		LocalTimeMonitorEvent e = (myEventIndex == -1 || myEventIndex > myEvents.size()-1) ? null : (LocalTimeMonitorEvent)myEvents.get(myEventIndex);
		return e;
		
		
	}
	

	public String getState(){
		String state = null;
		LocalTimeMonitorEvent e = this.getEvent();
		if(e == null) return state;
				
		state = e.state;
		return state;
	}


}
