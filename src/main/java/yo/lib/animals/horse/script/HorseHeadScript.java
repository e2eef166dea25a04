/*
 * Raises or lowers the horse's head by playing the head_down track forward for "down" and backward
 * for "up". It finishes at once if the head already points that way. If a leg is forward, a stop
 * script runs first and its finish callback leads on. Only an uncancelled finish records headDown
 * and calls the horse's controlPoint().
 */
package yo.lib.animals.horse.script;

import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackScript;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;

import yo.lib.animals.horse.Horse;

public class HorseHeadScript extends HorseScript {
	public String direction = "up"; //up/down

	public HorseHeadScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		Horse hF = getHorse();

		
		// Any direction other than "down" counts as up.
		if (hF.headDown == (direction == "down")) {
			finish();
			return;
		} 
		
		SequenceScript s = new SequenceScript();

		if (hF.firstLeg != null) s.add(new HorseStopScript(getHorse()));
		if (s.getLength() != 0) runSubScript(s, onSubScriptFinish);
		else startTrack();

	}
	
	private Script.Callback onSubScriptFinish = new HeadSubScriptFinish(this);
	private Script.Callback onTrackScriptFinish = new HeadTrackFinish(this);

	final void startTrack() {

		Horse horse = getHorse();
		if (horse.isDisposed()) throw new RuntimeException("disposed, horse.script="+horse.getScript());
		MovieClipPlayer mcp = getHorse().getTrackStack().selectTrackByName(Horse.HEAD_DOWN);
		if (direction == "down") mcp.setForward(true); else mcp.setForward(false);

		myTrackScript = new TrackScript(mcp);
		myTrackScript.setPlay(isPlay());
		myTrackScript.onFinishCallback = onTrackScriptFinish;
		myTrackScript.start();
		
	}
	
	private TrackScript myTrackScript;
	
	@Override
	protected void doPlay(boolean flag) {
		if (myTrackScript != null) {
			myTrackScript.setPlay(flag);
		}
	}

	@Override
	protected void doFinish() {
		if (myTrackScript != null) myTrackScript.cancel();

		// A cancelled move leaves headDown as it was, so the flag follows only completed moves.
		if (!this.isCancelled()) {
			Horse hF = getHorse();
			hF.headDown = this.direction == "down";
			hF.controlPoint();
		} 
	}


}
