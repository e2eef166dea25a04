/*
 * Drives the airport's looping ambient sound. The constructor builds a sound context with its own
 * timer queue and registers a looping player. start subscribes to stage model changes and applies
 * the current state once. dispose releases the context and unsubscribes. Model changes trigger
 * reflectModel in two cases: weather or everything changed, or the astro part changed and the sun
 * elevation differs from the last value seen.
 */
package yo.lib.landscape.airport;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;
import rs.lib.time.TimerQueue;

import yo.lib.sound.UniversalSoundContext;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

public class AirportSoundController {
	
	private UniversalSoundContext mySoundContext;
	
	YoStageModel myStageModel = null;
	private RsMediaPlayer myAmbientPlayer;
	
	public AirportSoundController(YoStageModel stageModel) {
		RsSoundManager sm = stageModel.soundManager;
		
		mySoundContext = new UniversalSoundContext(sm);
		mySoundContext.timerQueue = new TimerQueue();
		myStageModel = stageModel;

		myAmbientPlayer = new RsMediaPlayer(sm, "yolib/airport_ambient_loop_1");
		myAmbientPlayer.setLooping(true);
		mySoundContext.add(myAmbientPlayer);

	}

	/**
	 * The context becomes null here, so setPlay or reflectModel must not be called after dispose.
	 */
	public void dispose()
	{
		mySoundContext.dispose();
		mySoundContext = null;
		myStageModel.onChange.remove(onStageModelChange);
	}
	
	public void start()
	{
		myStageModel.onChange.add(onStageModelChange);
		reflectModel();
	}

	/**
	 * NaN until the first weather or full change; NaN never equals a number, so the first astro
	 * change always counts as new.
	 */
	float myCurrentSunElevation = Float.NaN;
	
	private EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event event) {
			YoStageModelDelta delta = (YoStageModelDelta)((DeltaEvent) event).delta;
			boolean isSunPart = false;
			if(delta.all || delta.weather) {
				isSunPart = true;
				// On weather or full changes the elevation is recorded and sound is refreshed
				// without comparing.
				myCurrentSunElevation = myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
			}
			else if(delta.momentModelDelta != null && delta.momentModelDelta.astro) {
				float elevation = myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
				// react only when the sun elevation has changed
				if(myCurrentSunElevation != elevation ) {
					myCurrentSunElevation = elevation;
					isSunPart = true;
				}
			}
			
			if(isSunPart) {
				reflectModel();
			}
		}
	};
	
	/**
	 * brightness is fixed at 1.0, so isPlaying is always true and the volume is 0.4 × 1.0 × 4.0 =
	 * 1.6. The timer queue is applied after each refresh.
	 */
	final void reflectModel() {
		RsMediaPlayer p = myAmbientPlayer;
		float brightness = 1.0f;
		boolean isPlaying = !Float.isNaN(brightness);
		
		p.run(isPlaying);
		if(isPlaying) {
			p.setVolume( 0.4f * brightness * 4.0f );
		}
		mySoundContext.timerQueue.apply();
	}

	public void setPlay(boolean play) {
		mySoundContext.setPlay(play);
	}
}
