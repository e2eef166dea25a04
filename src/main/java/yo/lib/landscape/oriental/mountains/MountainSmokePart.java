/*
 * Shows a smoke effect in the mountain scene that may run only in certain windows of the local
 * time. doStart builds a LocalTimeMonitor and a Smoke emitter. doAttach adds the smoke to the
 * content, subscribes to the monitor and runs update. Monitor events, play changes and weather
 * changes all lead to validatePlay, which combines the part's own play flag with the monitor
 * state. Weather changes also push the current wind speed into the smoke and refresh its colour
 * transform for the part's parallax distance.
 */
package yo.lib.landscape.oriental.mountains;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Texture;
import rs.lib.time.LocalTimeMonitor;
import rs.lib.time.LocalTimeMonitorEvent;
import rs.lib.util.RsUtil;

import yo.lib.effects.smoke.Smoke;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class MountainSmokePart extends LandscapePart {
	private static final float DEFAULT_TEMPERATURE = 0;
	private static boolean debugPlayAlways = false;
	public static float DISTANCE = 7000;
	/**
	 * Created in doStart, so doAttach, doDetach and validatePlay rely on doStart having run first.
	 */
	private LocalTimeMonitor myFireMonitor;
	private EventListener onFireChange = new EventListener() {
		public void onEvent (Event event) {
			MountainSmokePart.this.validatePlay();
		}
	};
	private Smoke mySmoke;
	/**
	 * While false, validatePlay switches the smoke on or off at once instead of fading it. Weather
	 * changes reset it to false.
	 */
	boolean mySmoothSwitch = false;

	public MountainSmokePart () {
		super("smoke_mc");
		setParallaxDistance(DISTANCE);
	}

	@Override
	protected void doStart () {
		myFireMonitor = new LocalTimeMonitor();
		// Entries alternate between the states "ok" and "", giving five windows in which the smoke
		// may play.
		ArrayList list = new ArrayList();
		list.add(new LocalTimeMonitorEvent(0.5f, "ok"));
		list.add(new LocalTimeMonitorEvent(3, ""));
		list.add(new LocalTimeMonitorEvent(6, "ok"));
		list.add(new LocalTimeMonitorEvent(7, ""));
		list.add(new LocalTimeMonitorEvent(8, "ok"));
		list.add(new LocalTimeMonitorEvent(9, ""));
		list.add(new LocalTimeMonitorEvent(14, "ok"));
		list.add(new LocalTimeMonitorEvent(15f + 5f / 60f, ""));
		list.add(new LocalTimeMonitorEvent(19, "ok"));
		list.add(new LocalTimeMonitorEvent(20, ""));

		myFireMonitor.setEvents(list);
		myFireMonitor.setMoment(stageModel.momentModel.moment);

		Texture[] textures = myLandscape.getStageModel().getCoreTextures().landscapeShareAtlasTask.getAtlas()
				.createTextures("puff2");
		float scale = getDpiScale();

		Smoke smoke = new Smoke();
		smoke.setPuffTextures(textures);
		// Position and scale are multiplied by the DPI scale, so the emitter's placement follows
		// screen density.
		smoke.setX(1460 * scale);
		smoke.setY(70f * 2 / 3 * scale);
		smoke.setScaleX(0.75f * scale);
		smoke.setScaleY(0.75f * scale);
		smoke.setTemperature(DEFAULT_TEMPERATURE);
		mySmoke = smoke;
	}

	protected void doDispose () {
		if(myFireMonitor!=null){
			myFireMonitor.dispose();
			mySmoke.dispose();
			mySmoke = null;
		}
	}

	protected void doAttach () {
		this.getContentDob().addChild(mySmoke);
		myFireMonitor.onEvent.add(onFireChange);
		update(); 
	}

	protected void doDetach () {
		this.getContentDob().removeChild(mySmoke);
		myFireMonitor.onEvent.remove(onFireChange);
	}

	protected void doPlay (boolean play) {
		validatePlay();
	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if(delta.all || delta.weather){
			mySmoothSwitch = false;
			update();
		}
		else if(delta.light){
			updateLight();
		}
	}
	
	private void update () {
		float v = stageModel.getWindSpeed2d();
		// A NaN wind speed is treated as zero, so the Smoke never receives NaN.
		if (Float.isNaN(v)) {
			v = 0;
		}

		if (mySmoke.getWindSpeed() != v) {
			mySmoke.setWindSpeed(v);
			// While the smoke is playing, puffs already on screen were made with the old wind.
			// They are cleared and the plume is refilled immediately.
			if (mySmoke.isPlay()) {
				mySmoke.clearPuffs();
				mySmoke.saturate();
			}
		}

		validatePlay();
		
		updateLight();
	}
	
	private void updateLight(){
		stageModel.findColorTransform(mySmoke.ctv, DISTANCE);
	}

	final void validatePlay () {
		// The smoke runs only when the part plays and the monitor state equals "ok", unless
		// debugPlayAlways forces it on.
		boolean play = isPlay() && (RsUtil.equal(myFireMonitor.getState(), "ok") || debugPlayAlways);
		if (mySmoke.isPlay() != play) {
			if (mySmoothSwitch) {
				if (play) {
					mySmoke.smoothPlay();
				} else {
					mySmoke.smoothStop();
				}
			} else {
				// On an immediate switch, saturate fills the plume at once when starting and
				// clearPuffs empties it when stopping. Either happens before the play flag
				// changes.
				if (play) {
					mySmoke.saturate();
				} else {
					mySmoke.clearPuffs();
				}

				mySmoke.setPlay(play);
			}
		}
	}
}
