/*
 * Spawns motor vessels on the sea and owns the sound pool their horns use. While playing, a
 * one-shot timer spawns a vessel on each tick and re-arms itself. The delay is 0 to 600 s while
 * there are no children and 60 to 600 s otherwise. The pool exists only when a sound manager is
 * present, and it is paused and resumed with play.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;

public class MotorVesselsPart extends LandscapePart {

	private EventListener tickSpawn = new EventListener() {
		@Override
		public void onEvent(Event e) {
			MotorVesselPart vessel = addVesselPart();
			if (vessel != null) vessel.startMotion();
			updateNextSpawn();
		}
	};
	private Timer mySpawnTimer = new Timer(1000, 1);
	private RsSoundPool mySoundPool;

	public MotorVesselsPart() {
	}
	
	@Override
	protected void doInit() {
		if (getSoundManager() != null) {
			mySoundPool = new RsSoundPool(getSoundManager());
		}
	}
	
	@Override
	protected void doDispose() {
		if (mySoundPool != null) mySoundPool.dispose();
	}
	
	@Override
	protected void doAttach() {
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
		updateNextSpawn();
		if (mySoundPool != null) mySoundPool.setPlay(play);
	}
	
	@Override
	protected boolean doSpecialEvent(String eventName) {
		if (RsUtil.equal(eventName, "seasideSpawnMotorVessel")) {
			MotorVesselPart vessel = addVesselPart();
			if (vessel != null) {
				vessel.startMotion();
			}
			return true;
		}
		return false;
	}
	
	final void updateNextSpawn() {
		boolean play = isPlay();
		mySpawnTimer.stop();
		if (play) {
			long delay = (long) (RandomUtil.range2(myChildren.size() > 0 ? 60 : 0, 600) * 1000);
			mySpawnTimer.setDelay(delay);
			mySpawnTimer.reset();
			mySpawnTimer.start();
		}

	}
	void onVesselFloatFinish(MotorVesselPart vessel) {
		vessel.dispose();
	}

	final MotorVesselPart addVesselPart() {
		// Vessels always use channel index 3, the last entry of Sea.CHANNEL_INFOS.
		int i = 3;
		MotorVesselPart result = new MotorVesselPart(i);
		add(result);
		// Without a MotorVessel symbol the part gets no dob and is removed, and null tells callers
		// not to start it.
		if (result.getDob() == null) {
			remove(result);
			result = null;
		}
		return result;
	}
	
	public Sea getSea() {
		return (Sea) myParent;
	}
	
	public RsSoundPool getSoundPool() {
		return mySoundPool;
	}

}
