/*
 * Animates the pine spray branches in the wind. On attach, each content child except trunk_mc is
 * wrapped in a PineSprayGroup. A timer at about 30 ticks per second renders all groups with a
 * fixed step, and it runs only while the part plays, the groups exist and the wind is non-zero.
 */
package yo.lib.landscape.oriental.pine;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.model.YoStageModelDelta;

public class Pine extends LandscapePart {

	public static final float DISTANCE = 400;
	ArrayList myGroups;
	
	private EventListener tick = new EventListener() {
		public void onEvent (Event event) {
			if(myGroups==null) return;
			// The step comes from the timer delay, not from measured time. With slowFactor 1 the
			// delay is (long)(1000f / 30) = 33 ms, so dt is 0.033 s.
			float dt = (float)myTimer.getDelay() / 1000 * D.slowFactor;
			for (int i = 0; i < myGroups.size(); i++) {
				((PineSprayGroup)myGroups.get(i)).render(dt);
			}
		}
	};

	private Timer myTimer;

	public Pine () {
		super("pine_mc");
		myTimer = new Timer((long)(1000f / 30 * D.slowFactor));
		myTimer.onTick.add(tick);
		// The trunk is a separate static part at the same distance, which is why doAttach skips
		// trunk_mc.
		add(new StaticObjectPart("trunk_mc", DISTANCE));
	}
	
	protected void doDispose () {
		myTimer.onTick.remove(tick);
		myTimer.stop();
		myTimer = null;
	}
	

	protected void doAttach () {
		// Without a display object no groups are built, so myGroups stays null and validateTimer
		// keeps the timer stopped.
		if (getDob() == null) return;
		
		myGroups = new ArrayList();
		ArrayList list = new ArrayList();
		int n = this.getContentDob().children.size();
		for (int i = 0; i < n; i++) {
			DisplayObjectContainer dob = (DisplayObjectContainer)getContentDob().getChildAt(i);
			if (dob == null) continue;
			if (RsUtil.equal(dob.name, "trunk_mc")) {
				continue;
			}
			list.add(dob);
		}
		 
		n = list.size();
		for (int i = 0; i < n; i++) {
			DisplayObjectContainer c = (DisplayObjectContainer)list.get(i);
			PineSprayGroup g = new PineSprayGroup(stageModel, c, getDpiScale());
			myGroups.add(g);
		}

		update();
	}


	protected void doDetach () {
		myTimer.stop();
		// The timer is stopped first. The tick handler also returns early once myGroups is null.
		if (myGroups == null) return;
		for (int i = 0; i < myGroups.size(); i++) {
			PineSprayGroup g = (PineSprayGroup)myGroups.get(i);
			g.dispose();
		}
		myGroups = null;
	}
	

	protected void doStageModelChange (YoStageModelDelta delta) {
		if (myGroups == null) return;
		for (int i = 0; i < myGroups.size(); i++) {
			PineSprayGroup g = (PineSprayGroup)myGroups.get(i);
			g.handleStageModelChange(delta);
		}
		if(delta.all || delta.weather){
			update(); 
		}
		
	}

	protected void doPlay (boolean value) {	
		validateTimer();
	}

	private void update () {
		validateTimer();
	}

	private void validateTimer () {
		float windSpeed = stageModel.getWindSpeed2d();
		// Zero wind stops the timer, so the branches do not re-render while the air is still.
		boolean play = isPlay() && myGroups != null && windSpeed != 0;
		myTimer.setPlay(play);
	}
}
