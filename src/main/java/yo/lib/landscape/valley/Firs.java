/*
 * Drives the three foreground fir effects, named by NAMES. On attach, it wraps each named child
 * container of the content display object in a Fir, then keeps every Fir in step with playback,
 * light and wind. Light comes from three color transforms taken at the valley's front distance.
 * Wind speed comes from the landscape's shared wind model, whose change event is subscribed on
 * attach and dropped on detach. myFirs is null outside attach and detach, so the play, light and
 * wind methods need an attached part.
 */
package yo.lib.landscape.valley;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.fir.Fir;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.util.DynamicWindModel;

public class Firs extends LandscapePart {
	private static final String[] NAMES = new String[] {"treeSmall", "treeMedium", "treeBig"};
	private ArrayList myFirs;
	private EventListener onWindModelChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			reflectWindModel();
		}
		
	};

	float[] ctv = CtvUtil.createVector();
	float[] lampCtv = CtvUtil.createVector();
	float[] snowCtv = CtvUtil.createVector();

	public Firs() {
		super("firs");
	}
	
	@Override
	protected void doAttach() {
		myFirs = new ArrayList();
		// The season is read once here, so a later season change only recolors the firs through
		// reflectLight and does not rebuild them.
		boolean isWinter = stageModel.getDay().getSeasonId().equals(SeasonMap.SEASON_WINTER) ? true : false;
		int n = NAMES.length;
		DisplayObjectContainer firContainer;
		for (int i = 0; i < n; i++) {
			String name = NAMES[i];
			firContainer = (DisplayObjectContainer)getContentDob().getChildByName(name);
			Fir fir = new Fir(firContainer, stageModel.ticker, isWinter, stageModel.newYearMonitor);
			myFirs.add(fir);
			fir.setPlay(isPlay());
		}
		reflectLight();
		((ValleyLandscape)getLandscape()).getWindModel().onChange.add(onWindModelChange);
		reflectWindModel();
	}
	
	@Override
	protected void doDetach() {
		((ValleyLandscape)getLandscape()).getWindModel().onChange.remove(onWindModelChange);
		// The wind listener was removed just before this, so no wind event can reach a fir after
		// it is disposed below.
		int n = myFirs.size();
		for (int i = 0; i < n; i++) {
			((Fir)myFirs.get(i)).dispose();
		}
		myFirs = null;
	}
	
	protected void doPlay(boolean play) {
		int n = myFirs.size();
		for (int i = 0; i < n; i++) {
			((Fir)myFirs.get(i)).setPlay(play);
		}
	}
	
	/**
	 * A full, light or weather delta recolors the firs.
	 */
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light || delta.weather) {
			reflectLight();
		}
	}

	private void reflectLight() {
		stageModel.findColorTransform(ctv, ValleyLandscape.DISTANCE_FRONT);
		stageModel.findColorTransform(lampCtv, ValleyLandscape.DISTANCE_FRONT, "light");
		stageModel.findColorTransform(snowCtv, ValleyLandscape.DISTANCE_FRONT, "snow");
		boolean darkForHuman = stageModel.light.isDarkForHuman();
		int n = myFirs.size();
		for (int i = 0; i < n; i++) {
			((Fir)myFirs.get(i)).updateLight(ctv, snowCtv, lampCtv, darkForHuman);
		}
	}
	
	final void reflectWindModel() {
		DynamicWindModel windModel = ((ValleyLandscape)getLandscape()).getWindModel();
		int n = myFirs.size();
		for (int i = 0; i < n; i++) {
			((Fir)myFirs.get(i)).setWindSpeedMs(windModel.getSpeed());
		}
	}

}
