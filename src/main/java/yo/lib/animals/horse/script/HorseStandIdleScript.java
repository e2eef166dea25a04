/*
 * Makes the horse stand idle. doStart() first stops any walk and turns the head to headDirection
 * through a sub-script when needed. startIdle() then marks the horse idle and, when delay is set,
 * starts a one-shot timer whose tick listener is built with this script. Pausing pauses that
 * timer, and finishing stops and unhooks it.
 */
package yo.lib.animals.horse.script;

import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;

public class HorseStandIdleScript extends HorseScript {
	public HorseStandIdleScript(Horse horse) {
		super(horse);
	}
	
	/**
	 * -1 leaves out the timer.
	 */
	public long delay = -1; //how much should stand idle
	public String headDirection = null;

	@Override
	protected void doStart() {
		SequenceScript s = new SequenceScript();
		Horse horse = getHorse();
		if (horse.firstLeg != null) {
			s.add(new HorseStopScript(horse));
		}
		// A null headDirection keeps the head as it is.
		if (headDirection != null && horse.headDown != (headDirection == "down")) {
			HorseHeadScript hs = new HorseHeadScript(horse); //head
			hs.direction = headDirection;
			s.add(hs);			
		}
		if (s.getLength() != 0) runSubScript(s, onSubScriptFinish);
		else startIdle();
	}
	
	final void startIdle () {
		getHorse().setIdle(true);
		
		if (delay != -1) {
			// delay goes to the Timer as given, with no seconds-to-milliseconds scaling.
			myTimer = new Timer(delay, 1);
			myTimer.onTick.add(tickIdle);

				
			validateTimer();
		}
	}
	
	@Override
	protected void doPlay(boolean flag) {
		validateTimer();
	}
	
	private void validateTimer() {
		if (myTimer != null) myTimer.setPlay(myIsPlay);
	}
	
	@Override
	protected void doFinish() {
		if (myTimer != null) {
			myTimer.stop();
			myTimer.onTick.remove(tickIdle);
			myTimer = null;
		}
	}
	
	private Script.Callback onSubScriptFinish = new StandIdleSubScriptFinish(this);

	private EventListener tickIdle = new StandIdleTick(this);
	private Timer myTimer;

}
