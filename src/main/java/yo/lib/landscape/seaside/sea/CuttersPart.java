/*
 * Spawns and retires cutter boats on the sea. On attach it adds up to two cutters at random points
 * of their runs. After that, a one-shot timer spawns one cutter per tick and re-arms itself with a
 * fresh 5 to 30 second delay. Spawning stops while paused or while the temperature is not above
 * zero. Finished cutters are disposed through onCutterFloatFinish, and detach removes every child
 * and stops the timer.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;

public class CuttersPart extends LandscapePart {

	private static final boolean DEBUG_BAN_SPAWN = false;
	private EventListener tickSpawn = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (DEBUG_BAN_SPAWN) return;
			CutterPart cutter = addCutterPart();
			if (cutter != null) cutter.startMotion();
			updateNextSpawn();
		}
	};
	
	private Timer mySpawnTimer = new Timer(1000, 1);
	
	public CuttersPart() {
	}
	
	@Override
	protected void doAttach() {
		saturate();
		updateNextSpawn();
		mySpawnTimer.onTick.add(tickSpawn);
	}
	
	@Override
	protected void doDetach() {
		removeAll();
		mySpawnTimer.onTick.remove(tickSpawn);
		mySpawnTimer.stop();
	}
	
	@Override
	protected void doPlay(boolean play) {
		mySpawnTimer.setPlay(play);
		updateNextSpawn();
	}
	
	final void updateNextSpawn() {
		mySpawnTimer.stop();
		float temperature = stageModel.getWeather().temperature.getValue();
		// A NaN temperature also fails the > 0 test, so nothing spawns in that case.
		boolean shouldSpawn = isPlay() && temperature > 0;
		if (shouldSpawn) {
			long delay = (long) (RandomUtil.range2(5, 30) * 1000);
			mySpawnTimer.setDelay(delay);
			mySpawnTimer.reset();
			if (isPlay()) mySpawnTimer.start();
		}
	}
	
	void onCutterFloatFinish(CutterPart cutter) {
		cutter.dispose();
	}
	
	final CutterPart addCutterPart() {
		return addCutterPart(-1);
	}
	
	private CutterPart addCutterPart(int channelIndex) {
		int i = channelIndex == -1 ? randomizeChannelIndex() : channelIndex;
		
		CutterPart result = new CutterPart(i);
		add(result);
		// A missing Cutter symbol leaves the part without a dob, so it is removed again and null
		// is returned, and callers must check for that.
		if (result.getDob() == null) {
			remove(result);
			result = null;
		}
		return result;
	}
	
	private void saturate() {
		float temperature = stageModel.getWeather().temperature.getValue();
		if (Float.isNaN(temperature) || temperature < 0) return;
		
		for (int i = 0; i < 2; i++) {
			CutterPart cutter = addCutterPart(-1);
			if (cutter != null) cutter.startMotion(true);
		}
	}
	
	private int randomizeChannelIndex() {
		float x = (float)Math.random();
		// Weighted pick: a value below 0.20 gives channel 2 (20%), 0.20 to 0.30 gives channel 1
		// (10%), and the rest gives channel 0 (70%).
		return x < 0.20 ? 2 : x < 0.30 ? 1 : 0;
	}
	
	@Override
	protected boolean doSpecialEvent(String eventName) {
		if (RsUtil.equal(eventName, "seasideSpawnCutter")) {
			CutterPart cutter = addCutterPart(-1);
			if (cutter != null) cutter.startMotion();
			return true;
		}
		return false;
	}

	public Sea getSea() {
		return (Sea) myParent;
	}

}
